/*
 * Shows the keywords stored for one search type as tappable chips, in rows that wrap at the screen
 * width minus 40. The history field is an in-memory copy filled by loadHistory. saveRecord and
 * clearHistory change storage and that copy together, but neither redraws the chips. showHistory
 * rebuilds every row from the copy. A chip tap sends its trimmed text to the listener.
 */
package com.quaralia.ui.component.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.data.ScanHistoryStore;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.R;

import java.util.List;

/**
 * 展示搜索记录的组件，通过{@link #setSearchType(String)}设置搜索类型，然后{@link #loadHistory()}
 * 即可加载缓存在磁盘中的关键词。 <br>
 * 使用{@link #saveRecord(String)}方法可以把搜索关键词加入到磁盘缓存。<br>
 * 使用{@link #clearHistory()}方法可以清除该搜索类型磁盘中缓存的搜索关键词。
 */
public class SearchRecordView extends LinearLayout {

    public TextView titleView;
    public ImageView clearButton;
    public LinearLayout container;

    /**
     * While this is null, load, save, clear and show all do nothing.
     */
    public String searchType;
    /**
     * The screen width is read once, at construction, and is used as the wrap limit in
     * showHistory.
     */
    public int screenWidth;
    /**
     * This stays null until loadHistory runs with a type. saveRecord and clearHistory use it
     * directly, so call them only after it has been filled.
     */
    public List<String> history;
    public SearchRecordListener listener;

    public SearchRecordView(Context context) {
        this(context, null);
    }

    public SearchRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Views are inflated first, because the loadHistory call below draws into container.
        initView();

        TypedArray a = context.obtainStyledAttributes(attrs,
                                                      R.styleable.SearchRecordView);
        // When the attribute is absent this yields null, and the view stays inactive until
        // setSearchType is called.
        searchType = a.getString(R.styleable.SearchRecordView_searchType);
        a.recycle();
        screenWidth = ActivityUtil.getScreenWidth(getContext());

        // 默认加载
        loadHistory();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.frm_search_record_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        container = (LinearLayout) findViewById(R.id.ll_container);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }

    /**
     * 设置搜索的类型，不同的类型会在本地存储中分开存储
     */
    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSearchRecordListener(SearchRecordListener listener) {
        this.listener = listener;
    }

    /**
     * 从本地缓存中加载
     */
    public void loadHistory() {
        if (searchType != null) {
            // This replaces the in-memory list with what is stored for the current type.
            this.history = ScanHistoryStore.getRecords(searchType);
            showHistory();
        }
    }

    /**
     * 保存记录
     */
    public void saveRecord(String text) {
        if (searchType != null) {
            // If the text is already the newest entry, nothing happens. Otherwise it is stored,
            // any earlier copy is removed and it is put first. For example, [b, a, c] saving "a"
            // becomes [a, b, c].
            if (history.isEmpty() || !(history.get(0).equals(text))) {
                ScanHistoryStore.addRecord(text, searchType);
                history.remove(text);
                history.add(0, text);
            }
        }
    }

    /**
     * 清空历史记录
     */
    public void clearHistory() {
        if (searchType != null) {
            // The in-memory list is emptied only when the store reports a positive result, but the
            // view is hidden either way.
            long id = ScanHistoryStore.deleteRecords(searchType);
            if (id > 0) {
                history.clear();
            }
            this.setVisibility(GONE);
        }
    }

    /**
     * 显示历史记录，没有记录时隐藏
     */
    public void showHistory() {
        if (searchType != null) {
            if (history != null && !history.isEmpty()) {
                // Rows are rebuilt from scratch on every call, so repeated calls do not duplicate
                // chips.
                container.removeAllViews();
                // An UNSPECIFIED spec lets each row and chip report its natural width,
                // unconstrained by the parent.
                int w = MeasureSpec.makeMeasureSpec(0,
                                                    MeasureSpec.UNSPECIFIED);

                for (String text : history) {
                    // This local shadows the field; the outer holder is reached through
                    // this.container.
                    LinearLayout container = null;
                    if (this.container.getChildCount() > 0) {
                        // The last row is re-measured, because its width has grown with the chips
                        // added since it was last measured.
                        container = (LinearLayout) this.container.getChildAt(this.container.getChildCount() - 1);
                        container.measure(w,
                                          w);
                    }
                    TextView tv = createHistoryItem(text);
                    tv.measure(w, w);
                    // A new row starts when there is none yet, or when the chip would push the row
                    // past screenWidth - 40. For example, with 1080 the limit is 1040, so a 900
                    // row plus a 200 chip (1100) wraps.
                    if (container == null || (container.getMeasuredWidth() + tv.getMeasuredWidth()) > screenWidth -
                            40) {
                        container = new LinearLayout(getContext());
                        container.setOrientation(HORIZONTAL);
                        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                   LayoutParams.WRAP_CONTENT));
                        this.container.addView(container);
                    }
                    container.addView(tv);
                }

                this.setVisibility(VISIBLE);
            } else {
                this.setVisibility(GONE);
            }

        }
    }

    /**
     * 创建一个搜索历史记录条目
     *
     */
    public TextView createHistoryItem(String text) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                               LayoutParams.WRAP_CONTENT);
        // The right and bottom margins leave gaps of 10 px between chips horizontally and between
        // rows.
        params.setMargins(0,
                          0,
                          10,
                          10);
        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(R.drawable.frm_searchbar_bg);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(text);
        tv.setTextColor(getContext().getResources().getColor(R.color.text_black));
        // The size is interpreted as 16 sp; the padding below is in pixels.
        tv.setTextSize(16);
        tv.setPadding(15,
                      10,
                      15,
                      10);
        tv.setLayoutParams(params);

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = ((TextView) v);
                // Text is read back from the tapped view and trimmed; with no listener set, the
                // tap is ignored.
                String text = tv.getText().toString().trim();
                if (listener != null) {
                    listener.onSearchTextSelected(text);
                }

            }
        });
        return tv;
    }

    /**
     * 搜索历史记录的监听类
     */
    public interface SearchRecordListener {
        /**
         * 选中了某条记录的callback，常用于在搜索框代入历史记录的关键词等
         */
        void onSearchTextSelected(String text);
    }
}
