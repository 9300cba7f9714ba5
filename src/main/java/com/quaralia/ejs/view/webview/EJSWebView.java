/*
 * WebView that configures itself on construction and arbitrates touch events with its parents.
 * initSettings turns on JavaScript, DOM storage, app cache, wide viewport, zoom and third-party
 * cookies. When a parent ScrollView is set, each move decides whether that ScrollView may
 * intercept, based on whether the page can still scroll in the finger's direction. Independently,
 * a move that has travelled further horizontally than vertically since the down point asks the
 * parent not to intercept.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class EJSWebView extends WebView {
    WebSettings settings;

    public EJSWebView(Context context) {
        super(context, null);
        // settings must be assigned before initSettings runs, because initSettings reads it.
        settings = getSettings();
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = getSettings();
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settings = getSettings();
        initSettings();
    }

    public void initSettings() {
        String ua = settings.getUserAgentString();
        // Appends a fixed token to the default user agent; initSettings is public, so each further
        // call appends the token once more.
        settings.setUserAgentString(ua + " EpointEJS/M7_3.2.7.b");
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);//支持缩放
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //设置 Application Caches 缓存目录
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
        // The app cache lives in the app's private cache directory.
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //第三方cookie设置
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    /**
     * Position of the last ACTION_DOWN, used by onTouchEvent to measure how far the gesture has
     * moved.
     */
    int downX;
    int downY;
    private ScrollView parentScrollView;
    /**
     * Y of the previous down or move event seen by dispatchTouchEvent.
     */
    private float lastY;

    /**
     * 页面在外层 ScrollView 中时，页面自身还能滚动的方向上不让外层拦截
     */
    public void setParentScrollView(ScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentScrollView != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // 手指上移时页面向下滚动
                int direction = ev.getY() < lastY ? 1 : -1;
                // lastY is updated only after direction is computed; e.g. a move from y=300 to
                // y=280 gives direction 1, the page-downward direction.
                lastY = ev.getY();
                // Asks whether the inner view can still scroll that way; if true the ScrollView is
                // kept out, and at the page's edge false lets the ScrollView take over.
                parentScrollView.requestDisallowInterceptTouchEvent(getView().canScrollVertically(direction));
            }
        }
        // Every event still reaches the WebView, whether or not a parent ScrollView is set.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 横向滑动时阻止父控件拦截触摸事件.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            /*记录手指按下的位置坐标*/
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            /*计算左右移动的位置区域*/
                int xDistance = Math.abs((int) (ev.getX() - downX));
                int yDistance = Math.abs((int) (ev.getY() - downY));
            /*如果左右移动的位移大于上下移动的坐标*/
                if (xDistance > yDistance) {
                /*交由当前控件处理*/
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            /*cancel事件交由父控件处理*/
                this.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(ev);
    }
}
