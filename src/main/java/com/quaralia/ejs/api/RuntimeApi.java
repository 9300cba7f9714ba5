/*
 * Bridge handlers that report the app, container and native-framework version strings, clear the
 * web view cache, copy text to the clipboard and open a URL in an external app. Each handler
 * replies through its callback. The three version handlers reply with a one-entry map under the
 * key "version".
 */
package com.quaralia.ejs.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.EJSViewController;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 运行环境
 */
public class RuntimeApi implements IBridgeImpl {
    public static String RegisterName = "runtime";
    /**
     * 与 EJSWebView 的 UserAgent 后缀 EpointEJS/M7_3.2.7.b 一致
     */
    public static final String EJS_VERSION = "3.2.7";

    /**
     * 应用版本
     */
    public static void getAppVersion(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        // The version name is read with the page's context and sent as {version: name}.
        result.put("version", ClipboardUtil.getVersionName(controller.getPageControl().getContext()));
        callback.applySuccess(result);
    }

    /**
     * EJS 容器版本
     */
    public static void getEjsVersion(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        // This reports the constant rather than reading the UserAgent, so the two values must be
        // changed together.
        result.put("version", EJS_VERSION);
        callback.applySuccess(result);
    }

    /**
     * 原生框架（core）版本
     */
    public static void getPluginVersion(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("version", JSBridge.coreVersion);
        callback.applySuccess(result);
    }

    /**
     * 清除页面缓存
     */
    public static void clearCache(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // Passing true also deletes cached files on disk, not only the in-memory cache.
        webView.clearCache(true);
        callback.applySuccess();
    }

    /**
     * 复制到剪贴板
     */
    public static void clipboard(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // A missing text copies an empty string.
        ClipboardUtil.copyText(controller.getPageControl().getContext(), params.optString("text"));
        callback.applySuccess();
    }

    /**
     * 用系统浏览器打开地址
     */
    public static void openUrl(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        String url = params.optString("url");
        // An empty or missing url fails with the generic request-error message.
        if (TextUtils.isEmpty(url)) {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        try {
            // When no installed app handles the ACTION_VIEW Intent for this Uri, startActivity
            // throws ActivityNotFoundException, and the exception text is returned to script as
            // the failure.
            controller.getPageControl().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            callback.applySuccess();
        } catch (ActivityNotFoundException e) {
            callback.applyFail(e.toString());
        }
    }
}
