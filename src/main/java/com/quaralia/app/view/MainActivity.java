/*
 * Home screen with four tab pages (messages, workbench, contacts, personal settings) in a pager
 * that cannot be swiped, plus a bottom tab bar. onCreate builds the page list and hands it to
 * MainPresenter, and showPageFragment later builds the adapter and tabs from a page list. Page
 * changes, from the pager or from a tab click, pass through onPageSelected. It syncs the tab bar,
 * records currentFragment for key handling and posts the selection over EventBus. While the user
 * is logged in, each resume refreshes the pages and sets up push handling.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.adapter.MainTabBar;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.presenter.MainPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.BasePageController;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述   主页面
 */

public class MainActivity extends FrmBaseActivity implements MainPageContract.MainPageNavigator {

    @BindView(R.id.ll_bottom)
    LinearLayout llTabParent;
    @BindView(R.id.vp)
    EpointViewPager pagerContainer;

    // adapter
    private MainPagerAdapter adapter;
    // presenter
    private MainPageContract.MainPageView presenter;
    /**
     * Created only by initTabs, which runs only when there is more than one page, so it stays null
     * for a single page and every use checks for that.
     */
    private MainTabBar tabBar;
    /**
     * Last page reported by onPageSelected; onKeyDown uses it to give the contacts page first
     * chance at key events.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_main_activity);
        setupPager();
        presenter = new MainPresenter(pageControl, this);
        // The default tab comes from a string resource, with 0 as the parse default. The check
        // below also sends out-of-range values to 0; for example "5" with four pages gives 0.
        int pagerIndex = ParseUtil.toIntWithDefault(getString(R.string.main_default_index), 0); //主页面默认跳转缺省值（0-消息、1-工作台、2-通讯录、3-设置）
        if ((pagerIndex < 0) || (pagerIndex >= createPages().size())) {
            pagerIndex = 0;
        }
        // createPages runs again here and builds a fresh list. Its fragments are still the same
        // instances wherever the fragment manager already held them.
        presenter.setPages(createPages(), pagerIndex);
        presenter.start();
    }

    public void setupPager() {
        pageControl.setStatusBarVisible(false);
        pageControl.getNbBar().hide();
        // Swiping is turned off, so pages change only through setCurrentItem, as on tab clicks.
        pagerContainer.setCanSlide(false);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabBar != null) {
                    tabBar.selectTab(position);
                }
                // Posts the selected page's fragment under the "fragment" key, so subscribers
                // receive which fragment is now shown.
                Fragment fragment = presenter.getPage(position).fragment;
                //通知当前选中的页面
                MessageEvent event = new MessageEvent(4097);
                Map<String, Object> data = new HashMap<>();
                data.put("fragment", fragment);
                event.extras = data;
                currentFragment = fragment;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 创建一级页面
     */
    private List<MainPageBean> createPages() {
        List<MainPageBean> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // tab文字，tab图片等
            MainPageBean tabBean = null;
            // Reuses a fragment the manager already holds under the tag "android:switcher:<pager
            // id>:<position>", as after the activity is recreated. A new instance is made only
            // when none is found, so a restored activity does not get duplicate pages.
            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":" + i);
            switch (i) {
                case 0: //消息
                    tabBean = new MainPageBean();
                    tabBean.title = getString(R.string.tab_message);
                    tabBean.selectedImageId = R.mipmap.img_message_clicked_tab_btn;
                    tabBean.unselectedImageId = R.mipmap.img_message_tab_btn;
                    if (page == null) {
                        page = MainMessageFragment.newInstance();
                    }
                    break;
                case 1: //工作台
                    tabBean = new MainPageBean();
                    tabBean.title = getString(R.string.tab_module);
                    tabBean.selectedImageId = R.mipmap.img_apply_clicked_tab_btn;
                    tabBean.unselectedImageId = R.mipmap.img_apply_tab_btn;
                    if (page == null) {
                        page = MainModuleFragment.newInstance();
                    }
                    break;
                case 2: //联系人
                    tabBean = new MainPageBean();
                    tabBean.title = getString(R.string.tab_contact);
                    tabBean.selectedImageId = R.mipmap.img_address_clicked_tab_btn;
                    tabBean.unselectedImageId = R.mipmap.img_address_tab_btn;
                    if (page == null) {
                        page = MainContactFragment.newInstance();
                    }
                    break;
                case 3: //设置
                    tabBean = new MainPageBean();
                    tabBean.title = getString(R.string.tab_personal);
                    tabBean.selectedImageId = R.mipmap.img_mine_clicked_tab_btn;
                    tabBean.unselectedImageId = R.mipmap.img_mine_tab_btn;
                    if (page == null) {
                        page = MainSettingFragment.newInstance();
                    }
                    break;
            }
            // tabBean is set in every case because the loop covers exactly the indices 0 to 3 that
            // the switch handles.
            tabBean.fragment = page;
            pages.add(tabBean);
        }
        return pages;
    }

    @Override
    public void showPageFragment(List<MainPageBean> pages, int selectIndex) {
        // A null or empty list leaves the screen without an adapter or tabs. The offscreen limit
        // of size minus one keeps every page attached; with four pages it is 3.
        if (pages != null && pages.size() > 0) {
            // 一级页面缓存页数
            pagerContainer.setOffscreenPageLimit(pages.size() - 1);
            //创建viewPager适配器
            initAdapter(pages, selectIndex);
            // 只有一个页面时不显示底部tab列表。
            if (pages.size() > 1) {
                initTabs(pages, selectIndex);
            }
        }
    }

    @Override
    public void setTips(Fragment fragment, Object tips) {
        if (tabBar != null) {
            // Maps the fragment to its position through the adapter. tabBar exists only after
            // initAdapter has created the adapter, so adapter is non-null here.
            tabBar.updateBadge(adapter.indexOfFragment(fragment), tips);
        }
    }

    @Override
    public void goModifyPwd() {
        // Confirming opens ChangePwdActivity; the other choice has no listener.
        DialogHelper.showConfirmDialog(pageControl.getActivity(), pageControl.getActivity().getString(R.string.prompt), pageControl.getActivity()
                        .getString(R.string.user_modify_init_pwd),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChangePwdActivity.go(pageControl.getActivity());
                    }
                }, null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (UserSession.getInstance().isLogin()) {
            // Runs on every resume, not only the first, and is skipped entirely when the session
            // is not logged in.
            presenter.setupPages();
            // The cast requires pageControl to be a BasePageController. Below API 11 the push
            // manager gets the page controller but init is never called.
            OaPushManager.getInstance().setPageControl((BasePageController) pageControl);
            if (Build.VERSION.SDK_INT < 11) {
                return;
            }
            OaPushManager.getInstance().init(pageControl.getContext().getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tmp = false;
        // The contacts page handles the key first, and a true result consumes the event.
        if (currentFragment instanceof MainContactFragment) {
            tmp = ((MainContactFragment) currentFragment).handleBackKey(keyCode, event);
        }
        if (tmp) {
            return tmp;
        }
        // A Back or Home key-down starts the launcher home screen in a new task. The app moves to
        // the background instead of finishing this activity.
        if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) && event.getAction() == KeyEvent
                .ACTION_DOWN) {
            //拦截返回键和HOME键
            Intent home4BACKIntent = new Intent(Intent.ACTION_MAIN);
            home4BACKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home4BACKIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(home4BACKIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    /**
     * 创建pageAdapter
     */

    private void initAdapter(List<MainPageBean> pages, int selectIndex) {
        // Out-of-range indexes fall back to the first page; for example selectIndex 4 with four
        // pages gives 0. The jump is made without animation.
        int currentItem = (selectIndex < 0 || selectIndex > pages.size() - 1) ? 0 : selectIndex;
        adapter = new MainPagerAdapter(getSupportFragmentManager(), pages);
        pagerContainer.setAdapter(adapter);
        pagerContainer.setCurrentItem(currentItem, false);
    }

    /**
     * 初始化底部菜单，及绑定tabs与pagers监听
     */
    private void initTabs(List<MainPageBean> pages, int selectIndex) {
        llTabParent.setVisibility(View.VISIBLE);
        tabBar = new MainTabBar(getContext());
        tabBar.setTabColor(getResources().getColor(R.color.nbbar_bg_blue));
        // A tab click only moves the pager, and onPageSelected then updates the tab bar, so the
        // two stay in step.
        tabBar.setup(llTabParent, pages, new MainTabBar.OnTabClickListener() {
            @Override
            public void OnClickTab(int position) {
                pagerContainer.setCurrentItem(position, false);
            }
        });
        tabBar.selectTab(selectIndex);
    }

    /**
     * fromLogin is stored as the int 1 or 0, not as a boolean extra.
     */
    public static void go(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fromLogin", fromLogin ? 1 : 0);
        context.startActivity(intent);
    }
}
