/*
 * Shows app files in five category tabs (all, documents, media, archives, other) over a
 * non-swipeable pager. ChooseTabPresenter loads the file groups and hands them to onGroupsLoaded,
 * which builds one FileTabPage per group on the first call and only refreshes them afterwards. Tab
 * clicks go to presenter.selectTab, and onItemChanged slides the indicator, recolours the tabs and
 * switches the page. The fragment listens on EventBus from onActivityCreated until onDestroyView
 * and refreshes its pages when the host activity names it in a MessageEvent.
 */
package com.quaralia.ui.component.filechoose;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.component.filechoose.adapter.FileListAdapter;
import com.quaralia.ui.component.filechoose.adapter.FileTabPage;
import com.quaralia.ui.component.filechoose.callback.FileGroupCallback;
import com.quaralia.ui.component.filechoose.presenter.ChooseTabPresenter;
import com.quaralia.ui.widget.viewpager.BasePagerAdapter;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用文件列表选择
 */
public class FileChooseAppFragment extends FrmBaseFragment implements View.OnClickListener, FileListAdapter.OnCheckListener, FileGroupCallback.OnGroupLoadListener {
    private TextView allTab;
    private TextView wordTab;
    private TextView mediaTab;
    private TextView zipTab;
    private TextView otherTab;
    private View slideView;
    private EpointViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private List<BasePagerAdapter.BasePage> pages;
    /**
     * Width of one tab: the screen width split five ways. It is used both for the indicator's size
     * and for how far the indicator moves.
     */
    private int tabWidth;

    private ChooseTabPresenter presenter;

    public static FileChooseAppFragment newInstance() {
        FileChooseAppFragment fragment = new FileChooseAppFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_filechoose_app_fragment);
        // Registration happens before the presenter loads anything, and is undone in
        // onDestroyView.
        EventBus.getDefault().register(this);
        initViews();
        presenter = new ChooseTabPresenter(pageControl, this);
        presenter.loadTabs();
    }

    public void initViews() {
        allTab = (TextView) findViewById(R.id.tv_all);
        wordTab = (TextView) findViewById(R.id.tv_word);
        mediaTab = (TextView) findViewById(R.id.tv_media);
        zipTab = (TextView) findViewById(R.id.tv_zip);
        otherTab = (TextView) findViewById(R.id.tv_other);
        slideView = findViewById(R.id.view_slide);
        viewPager = (EpointViewPager) findViewById(R.id.vp);

        //设置滑块
        tabWidth = ActivityUtil.getScreenWidth(getContext()) / 5;
        // For example, on a 1080 px wide screen each tab, and therefore the indicator, is 216 px
        // wide.
        slideView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        //禁止页面切换
        viewPager.setCanSlide(false);

        // Each tag is that tab's index, which selectTab receives and onItemChanged's switch maps
        // back to a tab.
        allTab.setTag(0);
        wordTab.setTag(1);
        mediaTab.setTag(2);
        zipTab.setTag(3);
        otherTab.setTag(4);

        allTab.setOnClickListener(this);
        wordTab.setOnClickListener(this);
        mediaTab.setOnClickListener(this);
        zipTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == allTab || v == wordTab || v == mediaTab || v == zipTab || v == otherTab) {
            presenter.selectTab((int) v.getTag());
        }
    }

    @Override
    public void onCheckChanged(int position, boolean canPreview) {
        // Any checkbox change asks the presenter to refresh, whatever position or preview flag is
        // reported.
        presenter.refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent me) {
        if (FileChoose2Activity.REQUEST_CODE == me.type) {
            if (me.extras != null) {
                // Identity check: the host posts the same event type to both pages, and only the
                // page that is now visible should react.
                if (me.extras.get("fragment") == this) {
                    FrmBaseActivity activity = (FrmBaseActivity) getActivity();
                    activity.pageControl.getNbBar().hideNbBack();
                    // Until the first groups have loaded there are no pages to refresh.
                    if (pagerAdapter != null) {
                        List<BasePagerAdapter.BasePage> pages = pagerAdapter.getPages();
                        for (BasePagerAdapter.BasePage page : pages) {
                            ((FileTabPage) page).getAdapter().notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onGroupsLoaded(List<List<File>> fileGroups, int choosedCount) {
        // The first load builds one page per group. With five groups the offscreen limit is 4, so
        // every tab stays in memory.
        if (pagerAdapter == null) {
            pages = new ArrayList<>();
            for (int i = 0; i < fileGroups.size(); i++) {
                FileTabPage page = new FileTabPage(pageControl);
                page.showFiles(fileGroups.get(i), this);
                pages.add(page);
            }
            pagerAdapter = new BasePagerAdapter(pages);
            viewPager.setOffscreenPageLimit(fileGroups.size() - 1);
            viewPager.setAdapter(pagerAdapter);
        } else {//如果缓存列表不为空，则直接刷新界面
            // Later loads reuse the pages from the first call by index, so fileGroups must not
            // have more entries than it did then.
            for (int i = 0; i < fileGroups.size(); i++) {
                FileTabPage page = (FileTabPage) pages.get(i);
                page.getAdapter().notifyDataSetChanged();
            }
        }

        //loading完成，控制显示空页面
        for (int i = 0; i < fileGroups.size(); i++) {
            FileTabPage page = (FileTabPage) pages.get(i);
            ContentStatusPage listControl = page.getListControl();
            // Each page shows the empty-state image and text when its group has no files, and
            // hides the status view otherwise.
            if (fileGroups.get(i).isEmpty()) {
                listControl.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            } else {
                listControl.hideStatus();
            }
        }
    }

    @Override
    public void onItemChanged(int from, int to, int count) {
        //滑动tabIndicator View
        int deltaX = tabWidth * (to - from);
        ViewPropertyAnimator.animate(slideView).setDuration(200).translationXBy(deltaX);
        int grey = getResources().getColor(R.color.text_grey);
        int blue = getResources().getColor(R.color.text_blue);
        //重置所有的TAB文字为默认灰色
        allTab.setTextColor(grey);
        wordTab.setTextColor(grey);
        mediaTab.setTextColor(grey);
        zipTab.setTextColor(grey);
        otherTab.setTextColor(grey);

        // Only the target tab turns blue; an index outside 0 to 4 leaves all tabs grey.
        switch (to) {
            case 0:
                allTab.setTextColor(blue);
                break;
            case 1:
                wordTab.setTextColor(blue);
                break;
            case 2:
                mediaTab.setTextColor(blue);
                break;
            case 3:
                zipTab.setTextColor(blue);
                break;
            case 4:
                otherTab.setTextColor(blue);
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(to, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
