/*
 * Bridge handlers for navigation: opening a web page or a native Activity, closing the current
 * page with result data, reloading, and showing an error status page. Both open handlers go
 * through startPage. When a fragment exists and the caller's port is a number from 0 to 65535,
 * startPage registers that port under OnPageResult and starts the page for a result. Otherwise it
 * starts the page without asking for a result.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ejs.view.EJSWebLoader;
import com.tencent.smtt.sdk.WebView;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 页面跳转与页面状态
 */
public class PageApi implements IBridgeImpl {
    public static String RegisterName = "page";

    /**
     * 打开新的 EJS 页面；新页面关闭时带回的数据（page.close 的 resultData）以 OnPageResult 回调到本次调用的端口
     *
     * @param params {"pageUrl":"","pageStyle":1,"orientation":1}
     */
    public static void open(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        String pageUrl = params.optString("pageUrl");
        // An empty or missing pageUrl fails with the generic request-error message before any
        // Intent is built.
        if (TextUtils.isEmpty(pageUrl)) {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        EJSBean bean = new EJSBean(pageUrl);
        // pageStyle defaults to 1 when absent.
        bean.pageStyle = params.optInt("pageStyle", 1);
        Intent intent = new Intent(controller.getPageControl().getContext(), EJSWebLoader.class);
        // orientation is copied to both the bean and the Intent only when the key is present;
        // otherwise both keep their defaults.
        if (params.has("orientation")) {
            bean.orientation = params.optInt("orientation", 1);
            intent.putExtra("orientation", bean.orientation);
        }
        intent.putExtra("bean", bean);
        startPage(controller, intent, callback);
        // Success is reported as soon as the page has been started, not when it closes.
        callback.applySuccess();
    }

    /**
     * 打开原生页面
     *
     * @param params {"className":"Activity类名", 其余字段作为字符串参数传给页面}
     */
    public static void openLocal(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        String className = params.optString("className");
        Class<?> clazz;
        try {
            // The class is looked up by its fully qualified name. An unknown name fails the call
            // with that name in the message.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            callback.applyFail(className + "未找到");
            return;
        }
        Intent intent = new Intent(controller.getPageControl().getContext(), clazz);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every other parameter becomes a string extra, because optString turns numbers and
            // booleans into text. For example, {"id":5} arrives as "5".
            if (!"className".equals(key)) {
                intent.putExtra(key, params.optString(key));
            }
        }
        startPage(controller, intent, callback);
        callback.applySuccess();
    }

    /**
     * 关闭当前页面
     *
     * @param params {"resultData":"返回给上一页的数据"}
     */
    public static void close(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        Activity activity = controller.getPageControl().getActivity();
        // A result is set only when resultData is present, and it is sent as a string. Otherwise
        // the Activity's default result stands.
        if (params.has("resultData")) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", params.optString("resultData")));
        }
        callback.applySuccess();
        activity.finish();
    }

    /**
     * 重新加载页面
     */
    public static void reload(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        controller.getWebloaderControl().loadPage();
        callback.applySuccess();
    }

    /**
     * 显示错误页
     *
     * @param params {"type":0网络错误 1服务器错误 2服务器超时 3页面错误}
     */
    public static void showError(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // A missing or non-numeric type defaults to 3, the page-error status.
        controller.getPageControl().getStatusPage().showStatus(params.optInt("type", 3));
        callback.applySuccess();
    }

    /**
     * 以端口为请求码打开页面，页面结果按端口回调
     */
    private static void startPage(EJSViewController controller, Intent intent, Callback callback) {
        // The port string becomes the request code. A non-numeric port gives -1, which forces the
        // plain startActivity path.
        int requestCode = ParseUtil.toIntWithDefault(callback.getPort(), -1);
        Fragment fragment = controller.getPageControl().getFragment();
        // A support Fragment accepts only request codes that fit in the lower 16 bits, hence the
        // upper bound. For example, port "70000" falls back to startActivity, and no OnPageResult
        // port is registered.
        if (fragment != null && requestCode >= 0 && requestCode < 65536) {
            // The port is registered before the page starts, so it is already stored when a result
            // comes back.
            controller.getWebloaderControl().putPageResult("OnPageResult", callback.getPort());
            fragment.startActivityForResult(intent, requestCode);
        } else {
            controller.getPageControl().getActivity().startActivity(intent);
        }
    }
}
