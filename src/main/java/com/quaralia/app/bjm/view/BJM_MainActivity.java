/*
 * Main screen: a view pager with swiping turned off, shown over a bottom tab bar, holding three
 * pages. Two are BJM_EJSFragment pages built from configured home page urls, and one is the
 * settings page. onCreate builds the page list, clamps the default index taken from a string
 * resource and gives both to MainPresenter; showPageFragment, the navigator callback, then creates
 * the pager and tab adapters. A page change updates the tab bar, records the current fragment and
 * posts a bus event carrying it. A confidentiality dialog appears on each creation until the
 * secretagree setting is "1".
 */
package com.quaralia.app.bjm.view;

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
import com.quaralia.app.bjm.util.SecretDialog;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.presenter.MainPresenter;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.app.view.MainSettingFragment;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.BasePageController;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面
 */
public class BJM_MainActivity extends FrmBaseActivity implements MainPageContract.MainPageNavigator {
  @BindView(R.id.vp)
  EpointViewPager pagerContainer;
  @BindView(R.id.ll_bottom)
  LinearLayout llTabParent;

  private MainTabBar tabAdapter;
  private MainPagerAdapter pagerAdapter;
  private MainPageContract.MainPageView mainPresenter;

  /**
   * Fragment of the last selected page, set only in onPageSelected and read by onKeyDown.
   */
  private Fragment currentFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.bjm_mainactivity);
    initView();
    mainPresenter = new MainPresenter(pageControl, this);
    // Example: a resource value of "5" with three pages is reset to 0.
    int defaultIndex = ParseUtil.toIntWithDefault(getString(R.string.main_default_index), 0);
    if (defaultIndex < 0 || defaultIndex >= getMainPageList().size()) {
      defaultIndex = 0;
    }
    mainPresenter.setPages(getMainPageList(), defaultIndex);
    mainPresenter.start();
    //加载弹窗
    if(!(ConfigStore.getConfigValue("secretagree").equals("1"))){
      showSecret();
    }
  }

  public void showSecret(){
    //显示保密协议
    SecretDialog secretDialog = new SecretDialog(this);
    secretDialog.show();
  }

  public void initView() {
    pageControl.setStatusBarVisible(false);
    pageControl.getNbBar().hide();
    // With swiping off, pages change only through setCurrentItem, for example from the tab bar.
    pagerContainer.setCanSlide(false);
    pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        if (tabAdapter != null) {
          tabAdapter.selectTab(i);
        }
        // The bus event carries the newly selected fragment under "fragment", so subscribers can
        // tell which page is showing.
        MainPageBean bean = mainPresenter.getPage(i);
        MessageEvent ev = new MessageEvent(4097);
        Map<String, Object> data = new HashMap<>();
        data.put("fragment", bean.fragment);
        ev.extras = data;
        currentFragment = bean.fragment;
        EventBus.getDefault().post(ev);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

  }

  private List<MainPageBean> getMainPageList() {
    List<MainPageBean> mainPageList = new ArrayList<>();

    // Indices 0 to 2 are built, and each index is also the pager position used in the lookup tag.
    for (int i = 0; i < 3; i++) {
      MainPageBean bean = null;
      // This tag has the form FragmentPagerAdapter gives its fragments, so after recreation an
      // existing fragment is reused instead of a new one being created.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":" + i);
      switch (i) {
        case 0:
          bean = new MainPageBean();
          bean.title = "我的项目";
          bean.selectedImageId = R.mipmap.img_wdxm_clicked_btn;
          bean.unselectedImageId = R.mipmap.img_wdxm_btn;
          if (fragment == null)
            fragment = BJM_EJSFragment.newZTBInstance(new EJSBean(ConfigStore.getConfigValue("homepage_url")));
          break;
        case 1:
          bean = new MainPageBean();
          bean.title = "历史开标项目";
          bean.selectedImageId = R.mipmap.img_lskbxm_clicked_btn;
          bean.unselectedImageId = R.mipmap.img_lskbxm_btn;
          if (fragment == null)
            fragment = BJM_EJSFragment.newZTBInstance(new EJSBean(ConfigStore.getConfigValue("history_homepage_url")));
          break;
        case 2:
          bean = new MainPageBean();
          bean.title = getString(R.string.tab_personal);
          bean.selectedImageId = R.mipmap.img_mine_clicked_tab_btn;
          bean.unselectedImageId = R.mipmap.img_mine_tab_btn;
          if (fragment == null) {
            fragment = MainSettingFragment.newInstance();
          }
          break;
        case 3:
          bean = new MainPageBean();
          bean.title = getString(R.string.tab_contact);
          bean.selectedImageId = R.mipmap.img_address_clicked_tab_btn;
          bean.unselectedImageId = R.mipmap.img_address_tab_btn;
          if (fragment == null) {
            fragment = MainContactFragment.newInstance();
          }
          break;
      }
      bean.fragment = fragment;
      mainPageList.add(bean);
    }

    return mainPageList;
  }

  @Override
  public void showPageFragment(List<MainPageBean> pageList, int defaultIndex) {
    if (pageList != null && pageList.size() > 0) {
      // With n pages, a limit of n-1 keeps each created page's fragment alive; three pages give a
      // limit of 2.
      pagerContainer.setOffscreenPageLimit(pageList.size() - 1);
      initPagerAdapter(pageList, defaultIndex);
      // A single page gets no tab bar, so tabAdapter stays null and setTips does nothing.
      if (pageList.size() > 1) {
        initTabAdapter(pageList, defaultIndex);
      }
    }
  }

  private void initPagerAdapter(List<MainPageBean> pageList, int defaultIndex) {
    // Out-of-range indices fall back to the first page, as in onCreate.
    if (defaultIndex < 0 || defaultIndex > pageList.size() - 1) {
      defaultIndex = 0;
    }
    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pageList);
    pagerContainer.setAdapter(pagerAdapter);
    pagerContainer.setCurrentItem(defaultIndex, false);
  }

  private void initTabAdapter(List<MainPageBean> pageList, int defaultIndex) {
    llTabParent.setVisibility(View.VISIBLE);
    tabAdapter = new MainTabBar(getContext());
    tabAdapter.setTabColor(getResources().getColor(R.color.nbbar_bg_blue));
    tabAdapter.setup(llTabParent, pageList, new MainTabBar.OnTabClickListener() {
      @Override
      public void OnClickTab(int position) {
        pagerContainer.setCurrentItem(position, false);
      }
    });
    tabAdapter.selectTab(defaultIndex);
  }

  @Override
  public void setTips(Fragment fragment, Object bean) {
    if (tabAdapter != null) {
      // indexOfFragment turns the fragment into the tab position that receives the badge.
      tabAdapter.updateBadge(pagerAdapter.indexOfFragment(fragment), bean);
    }
  }

  @Override
  public void goModifyPwd() {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ChangePwdActivity.go(pageControl.getActivity());
      }
    };

    DialogHelper.showConfirmDialog(pageControl.getActivity(), pageControl.getActivity().getString(R.string.prompt), pageControl.getActivity().getString(R.string.user_modify_init_pwd), listener, null);

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pages and push setup are refreshed on each resume, but only for a logged-in user.
    if (UserSession.getInstance().isLogin()) {
      mainPresenter.setupPages();
      OaPushManager.getInstance().setPageControl((BasePageController) pageControl);
      if (Build.VERSION.SDK_INT >= 11) {
        OaPushManager.getInstance().init(pageControl.getContext().getApplicationContext());
      }
    }
  }

  @Override
  protected boolean enableSlidClose() {
    return false;
  }

  @Override
  protected void onDestroy() {
    if (mainPresenter != null) {
      mainPresenter.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // The contacts page gets the key first; the handling below applies only when it returns false.
    if (currentFragment instanceof MainContactFragment) {
      result = ((MainContactFragment) currentFragment).handleBackKey(keyCode, event);
    }
    if (result) {
      return result;
    }

    // Back or home on key-down starts the home screen in a new task, so the app goes to the
    // background instead of finishing this activity.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  public static void go(Context context, boolean fromLogin) {
    Intent intent = new Intent(context, BJM_MainActivity.class);
    // The flag is stored as an int, 1 or 0, not as a boolean.
    intent.putExtra("fromLogin", fromLogin ? 1 : 0);
    context.startActivity(intent);
  }
}
