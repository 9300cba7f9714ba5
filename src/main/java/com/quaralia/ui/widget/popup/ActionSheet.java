/*
 * Builds a bottom-anchored menu popup whose item rows are created in code from a list of strings,
 * with an optional grey title row and a cancel view taken from the inflated layout. The
 * constructor configures the window and inflates the content once. setTitle must be called before
 * addItemList, which rebuilds every row, and showAtBottom then shows the sheet only if rows exist.
 * Each show adds a full-screen tinted overlay to the WindowManager before the popup appears, and
 * dismiss removes it. The cancelled flag is shared by the click handler, the overlay's key
 * listener and dismiss, which reports it to the DismissListener.
 */
package com.quaralia.ui.widget.popup;

import android.app.Activity;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.R;

import java.util.Arrays;
import java.util.List;

/**
 * 类似iOS弹出菜单效果
 */
public class ActionSheet extends PopupWindow implements View.OnClickListener {

    /* 组件 */
    protected Activity activity;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    private TextView cancelView;
    private WindowManager windowManager;
    /**
     * A separate window added through windowManager while the sheet shows. It is null whenever no
     * overlay is attached, which addOverlay and removeOverlay both rely on.
     */
    private View overlay;
    /* 菜单高度 */
    private int itemHeight;
    /* 标题 */
    private String title;

    private DismissListener dismissListener;
    private ItemClickListener itemClickListener;

    /* 菜单展示时，用户是否取消，true 为取消 */
    private boolean cancelled = true;

    /**
     * @param activity 菜单所在的 Activity
     */
    public ActionSheet(Activity activity) {
        super(activity);
        this.activity = activity;
        this.windowManager = (WindowManager) this.activity.getSystemService("window");
        // Row height in pixels, converted from 45 dp and used for the title row and every item
        // row. limitScrollHeight later reads it back as child 0's laid-out height.
        this.itemHeight = DensityUtil.dp2px(activity, 45.0F);
        // configureWindow runs first, then buildContentView, so itemContainer, scrollView and
        // cancelView are set before any public method can use them.
        this.configureWindow();
        this.buildContentView();
    }

    /**
     * Inflates the layout, caches the three child views and sizes the popup to full width and
     * wrap-content height. The cancel view gets this as its click listener but no tag, which is
     * how onClick tells it apart from item rows. Calling this again replaces the content view and
     * drops any rows already added.
     */
    public View buildContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.frm_popup_actionsheet_menu, null);
        this.itemContainer = (LinearLayout) view.findViewById(R.id.ll_item);
        this.scrollView = (ScrollView) view.findViewById(R.id.sv);
        this.cancelView = (TextView) view.findViewById(R.id.tv_cancel_item);
        this.cancelView.setOnClickListener(this);
        this.setContentView(view);
        this.setWidth(-1);
        this.setHeight(-2);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(this.activity.getResources().getDrawable(android.R.color.transparent));
        this.setAnimationStyle(R.style.Animations_BottomPush);
        return view;
    }

    /**
     * Only addItemList reads this, so set the title before adding items. A null or empty title
     * means no title row.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    private void configureWindow() {
        if (Build.VERSION.SDK_INT > 22) {
            this.setWindowLayoutType(1002);
        }

        this.setSoftInputMode(16);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The overlay is added first, on the parent's window token, so it exists before the popup
        // appears.
        this.addOverlay(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
        // Resetting to true after showing means a later dismiss without an item tap reports
        // cancellation.
        this.cancelled = true;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Adds the overlay the same way, but leaves cancelled as it was from the previous showing.
        this.addOverlay(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void dismiss() {
        // The overlay is removed before the popup itself. The listener runs last and receives
        // whatever cancelled was last set to by onClick, the key listener or showAtLocation.
        this.removeOverlay();
        super.dismiss();
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this.cancelled);
        }

    }

    /**
     * This and the pair and triple helpers replace all rows rather than appending, because
     * addItemList clears the container first.
     */
    public void addItem(String item) {
        this.addItemList(new String[]{item});
    }

    public void addItemPair(String item1, String item2) {
        this.addItemList(new String[]{item1, item2});
    }

    public void addItemTriple(String item1, String item2, String item3) {
        this.addItemList(new String[]{item1, item2, item3});
    }

    /**
     * Clears and rebuilds the container: an optional title row, then one TextView per item, with a
     * one-pixel divider before every item but the first. Each item's tag is its index in items,
     * not its child position, so the title and dividers do not shift the position reported to
     * ItemClickListener. Null or empty input leaves the container empty, and showAtBottom then
     * shows nothing.
     */
    public void addItemList(String... items) {
        // Registers a one-shot layout listener that sizes the scroll view after the rows built
        // below have been laid out.
        this.limitScrollHeight(this.scrollView);
        this.itemContainer.removeAllViews();
        if (items != null && items.length != 0) {
            List itemList = Arrays.asList(items);
            if (!TextUtils.isEmpty(this.title)) {
                this.addTitleRow();
            }

            for (int i = 0; i < itemList.size(); ++i) {
                if (i > 0) {
                    LinearLayout divider = new LinearLayout(this.activity);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                    divider.setBackgroundResource(R.color.line);
                    this.itemContainer.addView(divider);
                }
                int backgroundRes;
                // Backgrounds follow each row's place in the card. With no title and items A, B,
                // C, A gets the top shape, B the middle one and C the bottom one. A lone item with
                // no title gets the single shape. With a title, the title row takes the top shape,
                // so the first item falls to the middle branch, or to the bottom branch if it is
                // also the last.
                if (itemList.size() == 1 && TextUtils.isEmpty(this.title)) {
                    backgroundRes = R.drawable.frm_actionsheet_click_bg;
                } else if (i == 0 && itemList.size() > 1 && TextUtils.isEmpty(this.title)) {
                    backgroundRes = R.drawable.frm_click_cardtop_bg;
                } else if (i >= itemList.size() - 1) {
                    backgroundRes = R.drawable.frm_click_cardbottom_bg;
                } else {
                    backgroundRes = R.drawable.frm_click_item_bg;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.itemHeight);
                TextView tv = new TextView(this.activity);
                tv.setGravity(17);
                tv.setLayoutParams(params);
                tv.setBackgroundResource(backgroundRes);
                tv.setTextSize(16.0F);
                tv.setText((CharSequence) itemList.get(i));
                tv.setTextColor(this.activity.getResources().getColor(R.color.text_blue));
                // The Integer tag marks this view as an item for onClick and carries the index
                // passed to onItemSelected.
                tv.setTag(Integer.valueOf(i));
                tv.setOnClickListener(this);
                this.itemContainer.addView(tv);
            }

        }
    }

    /**
     * Adds the title as a grey, smaller-text row of itemHeight with the top card shape, followed
     * by a one-pixel divider that separates it from the first item.
     */
    private void addTitleRow() {
        LinearLayout.LayoutParams lpRelative = new LinearLayout.LayoutParams(-1, this.itemHeight);
        TextView titleTv = new TextView(this.activity);
        titleTv.setGravity(17);
        titleTv.setLayoutParams(lpRelative);
        titleTv.setBackgroundResource(R.drawable.frm_click_cardtop_bg);
        titleTv.setTextSize(14.0F);
        titleTv.setText(this.title);
        titleTv.setTextColor(this.activity.getResources().getColor(R.color.text_grey));
        this.itemContainer.addView(titleTv);
        LinearLayout line = new LinearLayout(this.activity);
        line.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        line.setBackgroundResource(R.color.line);
        this.itemContainer.addView(line);
    }

    /**
     * Shows the sheet against the activity's decor view only when addItemList has produced at
     * least one row; otherwise the call does nothing.
     */
    public void showAtBottom() {
        if (this.itemContainer.getChildCount() > 0) {
            this.showAtLocation(this.activity.getWindow().getDecorView(), 81, 0, 0);
        }

    }

    public void setDismissListener(ActionSheet.DismissListener dismissLis) {
        this.dismissListener = dismissLis;
    }

    public void setItemClickListener(ActionSheet.ItemClickListener itemClickLis) {
        this.itemClickListener = itemClickLis;
    }

    /**
     * Item rows carry an Integer tag and the cancel view has none. The sheet is dismissed first,
     * so the DismissListener hears cancelled=false before onItemSelected receives the index. A tap
     * on the cancel view reaches only the DismissListener, with cancelled=true, and position stays
     * -1.
     */
    @Override
    public void onClick(View v) {
        int position;
        if (v.getTag() != null) {
            position = ((Integer) v.getTag()).intValue();
            this.cancelled = false;
        } else {
            this.cancelled = true;
            position = -1;
        }

        this.dismiss();
        if (this.itemClickListener != null && v.getTag() != null) {
            this.itemClickListener.onItemSelected(position, v);
        }

    }

    /**
     * Adds a full-screen view tinted with a fixed color as its own window on the given token,
     * covering the screen behind the sheet while it shows. It returns early when an overlay
     * already exists, so repeated shows do not stack windows. The key listener marks the sheet
     * cancelled and dismisses it on key code 4, consuming that key and passing all others on.
     */
    private void addOverlay(IBinder token) {
        if (this.overlay != null) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = -1;
        lp.height = -1;
        lp.format = -3;
        lp.type = 1000;
        lp.token = token;
        lp.windowAnimations = android.R.style.Animation_Toast;
        this.overlay = new View(this.activity);
        this.overlay.setBackgroundColor(2130706432);
        this.overlay.setFitsSystemWindows(false);
        this.overlay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    ActionSheet.this.cancelled = true;
                    ActionSheet.this.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.windowManager.addView(this.overlay, lp);
    }

    /**
     * removeViewImmediate detaches the overlay synchronously. Clearing the field lets the next
     * show add a fresh overlay, and a second call does nothing.
     */
    private void removeOverlay() {
        if (this.overlay != null && this.windowManager != null) {
            this.windowManager.removeViewImmediate(this.overlay);
            this.overlay = null;
        }

    }

    /**
     * At the next global layout, counts the TextView children (the title and items, but not the
     * LinearLayout dividers) and sizes the scroll view from child 0's height. For example, three
     * rows of 135 px give 3 × 135 + 3 = 408 px, leaving at least one pixel per divider. Twelve
     * rows give 10 × 135 = 1350 px, and the rest scroll. With no TextView rows the height becomes
     * 0, and the listener removes itself after running once.
     */
    private void limitScrollHeight(final ScrollView scrollView) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int childCount = ActionSheet.this.itemContainer.getChildCount();
                int childSum = 0;
                int tvChildCount = 0;

                for (int i = 0; i < childCount; ++i) {
                    if (ActionSheet.this.itemContainer.getChildAt(i) instanceof TextView) {
                        ++tvChildCount;
                    }
                }

                if (tvChildCount != 0) {
                    int childHeight = ActionSheet.this.itemContainer.getChildAt(0).getHeight();
                    if (tvChildCount <= 10) {
                        childSum = childHeight * tvChildCount + tvChildCount;
                    } else {
                        childSum = childHeight * 10;
                    }
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, childSum);
                scrollView.setLayoutParams(lp);
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Receives the item's index in the list passed to addItemList and the tapped view, after the
     * sheet has been dismissed.
     */
    public interface ItemClickListener {
        void onItemSelected(int position, View view);
    }

    /**
     * Called at the end of every dismiss with the cancelled flag. An item tap sets it to false;
     * the cancel view, the overlay key and showAtLocation set it back to true.
     */
    public interface DismissListener {
        void onDismiss(boolean cancelled);
    }
}
