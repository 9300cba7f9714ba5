/*
 * Bridge handlers that let page script hide or show the navigation bar and the search bar, set the
 * page title, and take over back-button clicks. Each handler receives the controller, the web
 * view, the JSON parameters and a callback. Every handler except hookBackBtn reports success
 * directly through that callback. The bar handlers still report success when the bar they target
 * does not exist.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ui.baseactivity.control.BottomControl;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 导航栏
 */
public class NavigatorApi implements IBridgeImpl {
    public static String RegisterName = "navigator";

    /**
     * 隐藏导航栏
     */
    public static void hide(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // When the page has no such bar, the call does nothing but still reports success, so
        // script does not have to check first.
        BottomControl nbBar = controller.getPageControl().getNbBar();
        if (nbBar != null) {
            nbBar.hide();
        }
        callback.applySuccess();
    }

    /**
     * 显示导航栏
     */
    public static void show(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        BottomControl nbBar = controller.getPageControl().getNbBar();
        if (nbBar != null) {
            nbBar.show();
        }
        callback.applySuccess();
    }

    /**
     * 隐藏搜索栏
     */
    public static void hideSearchBar(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        NavBarControl searchBar = controller.getSearchBar();
        if (searchBar != null) {
            searchBar.hide();
        }
        callback.applySuccess();
    }

    /**
     * 显示搜索栏
     */
    public static void showSearchBar(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        NavBarControl searchBar = controller.getSearchBar();
        if (searchBar != null) {
            searchBar.show();
        }
        callback.applySuccess();
    }

    /**
     * 接管返回按钮（导航栏返回与系统返回键），点击时回调到本次调用的端口
     */
    public static void hookBackBtn(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // The navigation-bar back click and the system back key are both registered to this call's
        // port, so one script callback receives either click.
        String[] keys = {"OnClickNbBack", "OnClickBack"};
        for (String key : keys) {
            Map<String, Object> event = new HashMap<>();
            event.put("key", key);
            // hookBackBtn sends no reply of its own. Instead, the callback is handed to
            // EventApi.registerEvent once for each of the two events.
            event.put("port", callback.getPort());
            EventApi.registerEvent(controller, webView, new JSONObject(event), callback);
        }
    }

    /**
     * 设置标题
     */
    public static void setTitle(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // A missing title is passed on as an empty string.
        controller.getPageControl().setTitle(params.optString("title"));
        callback.applySuccess();
    }
}
