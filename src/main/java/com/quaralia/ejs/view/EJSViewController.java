/*
 * Declares what a host of an EJS web page exposes: the web view, card view, page bean and loader
 * control, plus swipe-refresh settings, the progress bar, page control and search bar. It holds no
 * logic of its own.
 */
package com.quaralia.ejs.view;

import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.widget.cardview.ICardView;

public interface EJSViewController {
    public EJSWebView getEjsWebView();

    public ICardView getCardView();

    public EJSBean getEJSBean();

    public WebloaderControl getWebloaderControl();

    public void setSwipeRefreshEnable(boolean isEnable);
    public void setSwipeRefreshing(final boolean isRefreshing);
    public void setSwipeRefreshColor(int color);

    public ProgressBar getProgressBar();

    public ActivityControl getPageControl();

    public NavBarControl getSearchBar();

}
