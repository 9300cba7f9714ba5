/*
 * Runs a four-tab file screen whose data, tab changes, ordering, selection and deletion are driven
 * by a presenter, with this activity only updating views in response to its callbacks. onCreate
 * binds the views, then creates and starts the presenter, which answers through onUploaded,
 * onProgress, onResult, onFail and exitActionMode. View tags hold small state: the tab index on
 * each tab label, the sort flag on tvOrder, the select-all flag on tvSelect and the running
 * selection count on tvSelectedCount. The handler is passed to each page's adapter so that
 * selection changes reach the count label. Static go overloads start the screen, either plainly or
 * for a result.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.app.adapter.FileSelectView;
import com.quaralia.app.contract.UploadContract;
import com.quaralia.app.presenter.FileManagePresenterImpl;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.ui.widget.viewpager.FilePagerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManageActivity extends FrmBaseActivity
        implements View.OnClickListener, UploadContract.UploadCallback, ItemClickListener, ItemLongClickListener {

    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.tv_delete)
    DrawableText tvDelete;
    @BindView(R.id.tv_order)
    DrawableText tvOrder;
    @BindView(R.id.tv_tips)
    TextView tvCount;
    @BindView(R.id.tv_selectedcount)
    TextView tvSelectedCount;
    @BindView(R.id.rl_normal)
    View rlNormal;
    @BindView(R.id.rl_action)
    View rlAction;
    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_media)
    TextView tvMedia;
    @BindView(R.id.tv_zip)
    TextView tvZip;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.vp)
    EpointViewPager vp;
    @BindView(R.id.tv_select)
    DrawableText tvSelect;
    @BindView(R.id.btn_del)
    Button deleteBtn;

    private UploadContract.UploadView presenter;
    private FilePagerAdapter pagerAdapter;
    private List<FilePagerAdapter.BasePage> pages;
    /**
     * Each tab label is one quarter of the screen width; the sliding underline uses the same width
     * and is moved in steps of it.
     */
    private int itemWidth;//单位宽度
    /**
     * Adds msg.arg1 to the selection count kept in tvSelectedCount's tag, for example a count of 3
     * and an arg1 of -1 gives 2; any negative change also clears the select-all flag and icon,
     * since not every file can still be selected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count = (int) tvSelectedCount.getTag();
            if (msg.arg1 < 0) {
                tvSelect.setTag(0);
                tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            }
            count += msg.arg1;
            tvSelectedCount.setTag(count);
            tvSelectedCount.setText(getString(R.string.myfile_selected_count, count + ""));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);
        initViews();
        // The presenter needs the views set up by initViews, because its callbacks read the tags
        // set there.
        presenter = new FileManagePresenterImpl(pageControl, this);
        presenter.start();
    }

    public void initViews() {
        getNbViewHolder().leftText.setText(getString(R.string.cancel));

        // For example, a 1080 pixel wide screen gives 270 pixels per tab.
        itemWidth = ActivityUtil.getScreenWidth(this) / 4;
        getNbViewHolder().rightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightImages[0].setVisibility(View.VISIBLE);
        vp.setCanSlide(false);
        viewSlide.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvOrder.setText(getString(R.string.myfile_reverse));
        tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
        // Tags must be set before any click or handler message, because they are read back with
        // unboxing casts; the tab tags 0 to 3 are the indexes passed to changeTab and matched in
        // onProgress.
        tvOrder.setTag(0);
        tvSelect.setTag(0);
        tvWord.setTag(0);
        tvMedia.setTag(1);
        tvZip.setTag(2);
        tvOther.setTag(3);
        tvSelectedCount.setTag(0);

        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        tvWord.setOnClickListener(this);
        tvMedia.setOnClickListener(this);
        tvZip.setOnClickListener(this);
        tvOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View V) {
        if (V == tvWord || V == tvMedia || V == tvZip || V == tvOther) {//Tab栏点击：4个选项卡
            presenter.changeTab((int) V.getTag());
        } else if (V == tvDelete) {//进入多选删除模式
            enterActionMode();
        } else if (V == tvOrder) {//切换正序或者倒序
            // Tag 0 means the reverse label is shown; each click flips the tag, label and icon,
            // then asks the presenter to reorder.
            int order = (int) tvOrder.getTag();
            if (order == 0) {
                tvOrder.setTag(1);
                tvOrder.setText(getString(R.string.myfile_order));
                tvOrder.setDrawable(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            } else {
                tvOrder.setTag(0);
                tvOrder.setText(getString(R.string.myfile_reverse));
                tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            }
            presenter.changeOrder();
        } else if (V == deleteBtn) {//删除选中的文件
            // Selected files are gathered from every tab, not just the visible one, so a single
            // delete covers selections made on several tabs.
            List<File> listDelete = new ArrayList<>();
            for (FileSelectView view : (List<FileSelectView>) (List) pages) {
                List<File> temp = view.getAdapter().getSelectedFiles();
                listDelete.addAll(temp);
            }
            if (listDelete.isEmpty()) {
                toast(getString(R.string.myfile_delete_empty));
            } else {
                presenter.deleteFiles(listDelete);
            }
        } else if (V == tvSelect) {//全选、全不选
            int select = (int) tvSelect.getTag();
            // The tag is flipped before the presenter is told, and the presenter receives the new
            // state: true when the tag was 0.
            tvSelect.setTag(select == 0 ? 1 : 0);
            presenter.selectAll(select == 0);
        }
    }

    @Override
    public void onNbRight(View V, int type) {
        super.onNbRight(V, type);
        // The navigation bar's right image, set to a search icon in initViews, opens search.
        presenter.openSearch(false);
    }

    @Override
    public void onNbLeft(View V) {
        super.onNbLeft(V);
        exitActionMode();
    }

    @Override
    public void onBackPressed() {
        // The left text is visible only in action mode, so back leaves action mode first and
        // closes the screen only from normal mode.
        if (getNbViewHolder().leftText.getVisibility() == View.VISIBLE) {
            exitActionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result of OK and a resultData extra is passed on to
        // handleResult, but the list is refreshed after every returned result.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("resultData")) {
                String path = data.getStringExtra("resultData");
                presenter.handleResult(path);
            }
        }
        presenter.refresh();
    }

    //单击事件
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View V, int pos) {
        presenter.clickItem(pos);
    }

    //长按事件
    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View V, int pos) {
        presenter.longClickItem(pos);
    }

    @Override
    public void onFail(String msg) {
        // A null or empty message falls back to the default title.
        setTitle(TextUtils.isEmpty(msg) ? getString(R.string.myfile_title) : msg);
    }

    @Override
    public void onUploaded(List<List<File>> listData, int tab) {
        // The count label shows the size of the list for the current tab only.
        tvCount.setText(getString(R.string.myfile_count, listData.get(tab).size() + ""));
        // The first call builds one page per list and binds it to that list, the handler and this
        // activity as click listeners; later calls do not rebind pages to the new lists and only
        // notify each existing adapter, so listData must not hold more lists than the first call
        // did.
        if (pagerAdapter == null) {
            pages = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {
                FileSelectView view = new FileSelectView(pageControl);
                view.bindAdapter(handler, listData.get(i), this, this);
                pages.add(view);
            }
            pagerAdapter = new FilePagerAdapter(pages);
            // A limit of one less than the page count keeps every page alive, for example 4 lists
            // give a limit of 3, so switching tabs never rebuilds a page.
            vp.setOffscreenPageLimit(listData.size() - 1);
            vp.setAdapter(pagerAdapter);
        } else {
            for (int i = 0; i < listData.size(); i++) {
                ((FileSelectView) pages.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // Each page shows the empty-state image when its list is empty and hides it otherwise.
        for (int i = 0; i < listData.size(); i++) {
            ContentStatusPage view = ((FileSelectView) pages.get(i)).getListControl();
            List<File> temp = listData.get(i);
            if (temp.isEmpty()) {
                view.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            } else {
                view.hideStatus();
            }
        }
    }

    //进入多选页面
    public void enterActionMode() {
        getNbViewHolder().leftText.setVisibility(View.VISIBLE);
        pageControl.getNbBar().hideNbBack();
        rlNormal.setVisibility(View.INVISIBLE);
        tvPrompt.setVisibility(View.VISIBLE);
        rlAction.setVisibility(View.VISIBLE);
        // Edit mode is switched on for all pages at once, so selections can be made on any tab.
        for (FileSelectView view : (List<FileSelectView>) (List) pages) {
            view.getAdapter().setEditMode(true);
        }
    }

    //回到普通页面
    @Override
    public void exitActionMode() {
        getNbViewHolder().leftText.setVisibility(View.GONE);
        pageControl.getNbBar().showNbBack();
        rlNormal.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.GONE);
        rlAction.setVisibility(View.GONE);
        // Leaving action mode clears every page's selection and resets the count and select-all
        // flag to 0, matching the state the handler expects.
        for (FileSelectView view : (List<FileSelectView>) (List) pages) {
            view.getAdapter().setEditMode(false);
            view.getAdapter().setAllSelected(false);
        }
        tvSelectedCount.setTag(0);
        tvSelectedCount.setText(getString(R.string.myfile_selected_count, "0"));
        tvSelect.setTag(0);
        tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
    }

    //下划线的偏移，选中页卡的变色
    @Override
    public void onProgress(int from, int to, int count) {
        // The underline moves relative to its current position, for example from tab 0 to tab 2
        // with 270 pixel tabs it moves 540 pixels right.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationXBy((to - from) * itemWidth);
        tvCount.setText(getString(R.string.myfile_count, count + ""));
        int grey = getResources().getColor(R.color.text_grey);
        int blue = getResources().getColor(R.color.text_blue);
        tvWord.setTextColor(grey);
        tvMedia.setTextColor(grey);
        tvZip.setTextColor(grey);
        tvOther.setTextColor(grey);
        // Every label is reset to grey first, so only the target tab is blue.
        switch (to) {
            case 0:
                tvWord.setTextColor(blue);
                break;
            case 1:
                tvMedia.setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case 2:
                tvZip.setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case 3:
                tvOther.setTextColor(getResources().getColor(R.color.text_blue));
                break;
        }
        // Paging without animation keeps the page in step with the underline animation.
        vp.setCurrentItem(to, false);
        //判断当前显示的是全选还是全不选
        FileSelectView view = (FileSelectView) pages.get(to);
        FileListAdapter adapter = view.getAdapter();
        // In edit mode the select-all flag is reloaded from the new tab's adapter, so the button
        // reflects that tab rather than the previous one.
        if (adapter.isEditMode()) {
            tvSelect.setTag(adapter.isAllSelected() ? 1 : 0);
            onResult((int) tvSelect.getTag() == 0 ? false : true, to);
        }
    }

    //全选、全不选之切换
    @Override
    public void onResult(boolean isCheck, int tab) {
        // Updates the select-all icon and applies the state to the given tab's adapter only.
        FileSelectView view = (FileSelectView) pages.get(tab);
        FileListAdapter adapter = view.getAdapter();
        if (!isCheck) {
            tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            adapter.setAllSelected(false);
        } else {
            tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            adapter.setAllSelected(true);
        }
    }

    /**
     * 打开文件管理：启动普通模式。
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, FileManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开文件管理：启动选择模式，结束后会收到回调。
     */
    public static void go(Activity activity, int requestCode) {
        // Passes empty path and title strings to the full overload, which also marks the launch as
        // a selection.
        go(activity,"","",requestCode);
    }

    /**
     * 打开文件管理：启动选择模式，结束后会收到回调。
     */
    public static void go(Fragment fragment, int requestCode) {
        go(fragment,"","",requestCode);
    }

    /**
     * 打开文件管理：普通模式带路径、顶部文字等配置。
     */
    public static void go(Context context, String path, String title) {
        // No isSelect extra is added here, so this launch is not a selection.
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 打开文件管理：选择模式带路径、顶部文字等配置，结束后会收到回调。
     */
    public static void go(Activity activity, String path, String title, int requestCode) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        // The result comes back to the calling activity with the given request code.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开文件管理：选择模式带路径、顶部文字等配置，结束后会收到回调。
     */
    public static void go(Fragment fragment, String path, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        // Starting from the fragment sends the result to the fragment's onActivityResult rather
        // than to its host activity.
        fragment.startActivityForResult(intent, requestCode);
    }
}
