/*
 * Hosts an EJS H5 page in a fragment. It reads the page bean from the arguments and places the
 * EJSWebView inside a pull-to-refresh layout. Loading, lifecycle events, activity results and
 * permission results are handed to a WebloaderControl. The getters and setters form the
 * EJSViewController surface through which other components reach the web view, progress bar,
 * refresh layout, navigation bar and page control. The WebloaderControl exists only after
 * onCreateView, so the onResume, onPause and onDestroy forwards check it for null first.
 */
package com.quaralia.ejs.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.widget.cardview.ICardView;

/**
 * EJS 页面容器：显示 H5 页面（EJSWebView）并提供原生接口
 */
public class EJSWebFragment extends FrmBaseFragment implements EJSViewController, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read back from the arguments in onCreateView, so it is restored when the system recreates
     * the fragment.
     */
    protected EJSBean bean;
    protected EJSWebView ejsWebView;
    protected ProgressBar progressBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected NavBarControl searchBar;
    protected WebloaderControl webloaderControl;
    /**
     * Set only by the card variant of newInstance. It is a plain field, not an argument, so it is
     * null after the system recreates the fragment.
     */
    protected EJSCardView cardView;

    public static EJSWebFragment newInstance(EJSBean bean) {
        EJSWebFragment fragment = new EJSWebFragment();
        fragment.setArguments(createArguments(bean));
        return fragment;
    }

    /**
     * 卡片中的页面
     */
    public static EJSWebFragment newInstance(EJSBean bean, int containerId, int index, EJSCardView card) {
        EJSWebFragment fragment = newInstance(bean);
        fragment.cardView = card;
        return fragment;
    }

    private static Bundle createArguments(EJSBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        // Without a bean the style defaults to 1; otherwise the bean's own style is the starting
        // value.
        int pageStyle = bean == null ? 1 : bean.pageStyle;
        if (bean != null && bean.pageUrl != null) {
            // 地址参数中的页面样式优先
            String pageStyleStr = Uri.parse(bean.pageUrl).getQueryParameter("ejs_pagestyle");
            if (!TextUtils.isEmpty(pageStyleStr)) {
                // A non-numeric value keeps the previous style. For example, ejs_pagestyle=abc
                // leaves it unchanged, while ejs_pagestyle=2 becomes 2 and is then mapped to 0
                // below.
                pageStyle = ParseUtil.toIntWithDefault(pageStyleStr, pageStyle);
            }
        }
        // EJS 的 2 为全屏无标题栏，而页面框架的 2 是搜索导航栏：不显示导航栏
        args.putInt("pageStyle", pageStyle == 2 ? 0 : pageStyle);
        return args;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        bean = getArguments() == null ? null : (EJSBean) getArguments().getSerializable("bean");
        setLayout(R.layout.ejs_fragment);
        progressBar = (ProgressBar) findViewById(R.id.ejs_progress);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ejs_swipe_refresh);
        // Pull-to-refresh stays off until setSwipeRefreshEnable(true) is called.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                // Direction -1 asks whether the page can still scroll up, so a pull only starts a
                // refresh when the page is at its top.
                return ejsWebView.getView().canScrollVertically(-1);
            }
        });
        // 卡片先建好页面视图（卡片的使用方在页面加载前就要设置它）
        ejsWebView = cardView != null && cardView.webView != null ? cardView.webView : new EJSWebView(getActivity());
        ejsWebView.setId(R.id.wv);
        // A View can have only one parent, so a card-built web view still attached elsewhere is
        // detached first; otherwise addView would throw.
        if (ejsWebView.getParent() != null) {
            ((ViewGroup) ejsWebView.getParent()).removeView(ejsWebView);
        }
        swipeRefreshLayout.addView(ejsWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        searchBar = new NavBarControl(pageControl);
        // Created only after the web view is in the layout; loadPage then starts loading the
        // bean's page.
        webloaderControl = new WebloaderControl(this, bean, ejsWebView);
        webloaderControl.loadPage();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webloaderControl != null) {
            webloaderControl.resumePage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webloaderControl != null) {
            webloaderControl.pausePage();
        }
    }

    @Override
    public void onDestroy() {
        if (webloaderControl != null) {
            // The page is torn down before the base fragment runs its own destruction.
            webloaderControl.destroyPage();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code.
        webloaderControl.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webloaderControl.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 导航栏返回：页面监听了 OnClickNbBack 时交给页面，否则返回上一页
     */
    @Override
    public void onNbBack() {
        if (webloaderControl.eventDispatcher.hasEvent("OnClickNbBack")) {
            webloaderControl.eventDispatcher.onClickNbBack();
        } else {
            webloaderControl.goBack(false);
        }
    }

    /**
     * 下拉刷新：页面监听了 OnSwipeRefresh 时交给页面，否则重新加载
     */
    @Override
    public void onRefresh() {
        if (webloaderControl.eventDispatcher.hasEvent("OnSwipeRefresh")) {
            webloaderControl.eventDispatcher.dispatchSwipeRefresh();
        } else {
            // Without an OnSwipeRefresh listener, goBack(true) is the default. SwipeRefreshLayout
            // keeps its spinner running until setSwipeRefreshing(false) is called.
            webloaderControl.goBack(true);
        }
    }

    @Override
    public EJSWebView getEjsWebView() {
        return ejsWebView;
    }

    @Override
    public ICardView getCardView() {
        return cardView;
    }

    @Override
    public EJSBean getEJSBean() {
        return bean;
    }

    @Override
    public WebloaderControl getWebloaderControl() {
        return webloaderControl;
    }

    @Override
    public void setSwipeRefreshEnable(boolean isEnable) {
        swipeRefreshLayout.setEnabled(isEnable);
    }

    @Override
    public void setSwipeRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void setSwipeRefreshColor(int color) {
        swipeRefreshLayout.setColorSchemeColors(color);
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public ActivityControl getPageControl() {
        return pageControl;
    }

    @Override
    public NavBarControl getSearchBar() {
        return searchBar;
    }
}
