/*
 * Dispatches JavaScript calls, encoded as URLs, to static Java methods found by reflection.
 * register fills a global registry that maps an API name to its method names and their Method
 * objects. parseUrl splits a URL into port, API, method and JSON packet, or into port and error.
 * callAndroidAPI looks the method up and invokes it with the controller, the web view, the parsed
 * JSONObject and a Callback, and reports failures through that callback. publicExposedApi lists
 * the api.method pairs that JSBridgeAuth lets through without authorization. Registration must
 * happen before calls arrive, or dispatch reports the method as not found.
 */
package com.quaralia.ejs.jsbridge;

import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.ejs.api.CardApi;
import com.quaralia.ejs.api.DeviceApi;
import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.api.IOApi;
import com.quaralia.ejs.api.NavigatorApi;
import com.quaralia.ejs.api.PageApi;
import com.quaralia.ejs.api.RuntimeApi;
import com.quaralia.ejs.api.UIApi;
import com.quaralia.ejs.api.UtilApi;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JSBridge {

    /* 已注册的API名称及其可调用的方法 */
    public static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<String, HashMap<String, Method>>();
    /**
     * The core library's version name, read once by reflection when the class loads; parseUrl
     * rejects every call while it compares below 7.3.0.
     */
    public static String coreVersion = ReflectUtil.getField("com.quaralia.core.BuildConfig", "VERSION_NAME").toString();

    /**
     * The first registration for a name wins and later ones are ignored. If reflection throws, the
     * stack trace is printed and the name stays unregistered.
     */
    public static void register(String api, Class<? extends IBridgeImpl> obj) {
        try { // 防止重复覆盖注册, 反射获取所有方法之前，需要先判断该类是否已注册
            if (!exposedMethods.containsKey(api)) {
                exposedMethods.put(api, getAllMethod(obj));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * True once register has stored an entry for this name, even if the class had no eligible
     * methods.
     */
    public static boolean isRegister(String api) {
        return exposedMethods.containsKey(api);
    }

    /**
     * 获取类中符合约定参数的public static方法
     */
    static HashMap<String, Method> getAllMethod(Class<?> obj) throws Exception {
        // Keys are method names, so when overloads share a name only the one iterated last is
        // kept.
        HashMap<String, Method> sMap = new HashMap<>();
        Method[] jMethods = obj.getDeclaredMethods();//类自己声明的所有方法（包括私有）
        for (Method jMethod : jMethods) {
            // Exact equality means that a method with any extra modifier, such as final or
            // synchronized, is skipped even though it is public and static.
            if (jMethod.getModifiers() == (Modifier.PUBLIC + Modifier.STATIC)) {
                String sName = jMethod.getName();
                if (sName == null) {
                    continue;
                }
                // The first parameter's type is not checked. The second must be one of the three
                // web view classes, the third JSONObject and the fourth Callback. For example,
                // toast(EJSViewController, WebView, JSONObject, Callback) qualifies, while any
                // three-parameter method does not.
                Class<?>[] parameterType = jMethod.getParameterTypes();
                // 约定参数
                if (parameterType == null || parameterType.length != 4 || !(parameterType[1] == WebView.class || parameterType[1] == android.webkit.WebView.class || parameterType[1] == EJSWebView.class) || parameterType[2] != JSONObject.class || parameterType[3] != Callback.class) {
                    continue;
                }
                sMap.put(sName, jMethod);
            }
        }
        return sMap;
    }

    /**
     * Dispatches only against the global registry and skips the authorization check that
     * JSBridgeAuth.callJava applies; the isRegister argument is not used.
     */
    @Deprecated
    public static String callJava(EJSViewController ejsViewController, String url, boolean isRegister) {
        if (ejsViewController == null || ejsViewController.getEjsWebView() == null) {
            return "EJSContainert is null";
        }
        final String[] params = parseUrl(url);
        String port = params[0];
        // The Callback is built before the parse result is checked so that even a malformed URL
        // can report its error, on the parsed port or on the default 3000.
        Callback callback = new Callback(port, ejsViewController.getEjsWebView());
        // parseUrl returns two elements on error (port and message) and four on success.
        if (params.length < 4) {
            String errorMsg = params[1];
            callback.applyFail(errorMsg);
            return errorMsg;
        }
        // 正常取值
        String api_name = params[1];
        String method_name = params[2];
        String packet = params[3];

        return callAndroidAPI(exposedMethods, ejsViewController, api_name, method_name, packet, callback);

    }

    /**
     * Prefix every bridge URL must start with; startsWith makes the check case-sensitive.
     */
    public static final String EJS_SCHEME = "EpointJSBridge";
    /**
     * Keys are api.method names that JSBridgeAuth lets through while authorization is enabled but
     * not yet granted; it checks only the keys, and each value names the API.
     */
    public static Map<String, String> publicExposedApi = new HashMap<>();

    static {

        // Device
        publicExposedApi.put("device.setOrientation", DeviceApi.RegisterName);
        publicExposedApi.put("device.setZoomControl", DeviceApi.RegisterName);
        publicExposedApi.put("device.getDeviceId", DeviceApi.RegisterName);
        publicExposedApi.put("device.getMacAddress", DeviceApi.RegisterName);
        publicExposedApi.put("device.getScreenInfo", DeviceApi.RegisterName);
        publicExposedApi.put("device.getVendorInfo", DeviceApi.RegisterName);
        publicExposedApi.put("device.closeInputKeyboard", DeviceApi.RegisterName);
        publicExposedApi.put("device.isTablet", DeviceApi.RegisterName);
        publicExposedApi.put("device.sendTo", DeviceApi.RegisterName);
        publicExposedApi.put("device.getNetWorkInfo", DeviceApi.RegisterName);
        publicExposedApi.put("device.beep", DeviceApi.RegisterName);
        publicExposedApi.put("device.vibrate", DeviceApi.RegisterName);
        publicExposedApi.put("device.shakeEnable", DeviceApi.RegisterName);
        publicExposedApi.put("device.shakeDisable", DeviceApi.RegisterName);
        publicExposedApi.put("device.checkPermissions", DeviceApi.RegisterName);


        // Event
        publicExposedApi.put("event.registerEvent", EventApi.RegisterName);
        publicExposedApi.put("event.unRegisterEvent", EventApi.RegisterName);
        publicExposedApi.put("event.isRegisterEvent", EventApi.RegisterName);
        publicExposedApi.put("event.config", EventApi.RegisterName);

        // IO
        publicExposedApi.put("io.openFile", IOApi.RegisterName);
        publicExposedApi.put("io.getFileSize", IOApi.RegisterName);

        // Navigator
        publicExposedApi.put("navigator.hide", NavigatorApi.RegisterName);
        publicExposedApi.put("navigator.show", NavigatorApi.RegisterName);
        publicExposedApi.put("navigator.hideSearchBar", NavigatorApi.RegisterName);
        publicExposedApi.put("navigator.showSearchBar", NavigatorApi.RegisterName);
        publicExposedApi.put("navigator.hookBackBtn", NavigatorApi.RegisterName);
        publicExposedApi.put("navigator.setTitle", NavigatorApi.RegisterName);

        // Page
        publicExposedApi.put("page.open", PageApi.RegisterName);
        publicExposedApi.put("page.close", PageApi.RegisterName);
        publicExposedApi.put("page.reload", PageApi.RegisterName);
        publicExposedApi.put("page.showError", PageApi.RegisterName);

        // Runtime
        publicExposedApi.put("runtime.getAppVersion", RuntimeApi.RegisterName);
        publicExposedApi.put("runtime.getEjsVersion", RuntimeApi.RegisterName);
        publicExposedApi.put("runtime.getPluginVersion", RuntimeApi.RegisterName);
        publicExposedApi.put("runtime.clearCache", RuntimeApi.RegisterName);
        publicExposedApi.put("runtime.clipboard", RuntimeApi.RegisterName);
        publicExposedApi.put("runtime.openUrl", RuntimeApi.RegisterName);

        // UI
        publicExposedApi.put("ui.toast", UIApi.RegisterName);
        publicExposedApi.put("ui.closeWaiting", UIApi.RegisterName);
        publicExposedApi.put("ui.showWaiting", UIApi.RegisterName);
        publicExposedApi.put("ui.pullToRefreshEnable", UIApi.RegisterName);
        publicExposedApi.put("ui.pullToRefreshStop", UIApi.RegisterName);
        publicExposedApi.put("ui.pullToRefreshDisable", UIApi.RegisterName);
        publicExposedApi.put("ui.confirm", UIApi.RegisterName);
        publicExposedApi.put("ui.prompt", UIApi.RegisterName);
        publicExposedApi.put("ui.select", UIApi.RegisterName);
        publicExposedApi.put("ui.pickDate", UIApi.RegisterName);
        publicExposedApi.put("ui.pickMonth", UIApi.RegisterName);
        publicExposedApi.put("ui.pickTime", UIApi.RegisterName);
        publicExposedApi.put("ui.pickDateTime", UIApi.RegisterName);
        publicExposedApi.put("ui.actionSheet", UIApi.RegisterName);
        publicExposedApi.put("ui.popWindow", UIApi.RegisterName);
        publicExposedApi.put("ui.showDebugDialog", UIApi.RegisterName);

        // Util
        publicExposedApi.put("util.scan", UtilApi.RegisterName);
        publicExposedApi.put("util.createQRCode", UtilApi.RegisterName);
        publicExposedApi.put("util.recognizeQRCode", UtilApi.RegisterName);
        publicExposedApi.put("util.playVideo", UtilApi.RegisterName);
        publicExposedApi.put("util.prevImage", UtilApi.RegisterName);
    }

    /**
     * 解析url,参数如下： {callbackid}{api_name}{method_name}{packet}
     */
    public static String[] parseUrl(String url) {
        String error = null;
        // Default port for the callback whenever parsing stops before a valid port is read.
        String port = "3000";
        String api_name = null;
        String method_name = null;
        String packet = null;
        // A single-pass loop: each failed check sets error and breaks out, and the final break
        // ends the success path, so the checks run in order and the first failure wins.
        while (true) {
            /* 老版本返回错误信息 */
            if (ParseUtil.compareVersion(coreVersion, "7.3.0") < 0) {
                error = "请升级核心框架core组件至7.3.0或以上";
                break;
            }
            if (url.contains("#")) {
                error = "url不能包涵特殊字符'#'";
                break;
            }
            if (!url.startsWith(EJS_SCHEME)) {
                error = "scheme错误";
                break;
            }
            if (TextUtils.isEmpty(url)) {
                error = "url不能为空";
                break;
            }
            Uri uri = Uri.parse(url);
            if (uri == null) {
                error = "url解析失败";
                break;
            }
            api_name = uri.getHost();
            if (TextUtils.isEmpty(api_name)) {
                error = "API_Nam为空";
                break;
            }
            // getPort returns -1 when the URL has no port; 3000 is restored before failing, so the
            // error is reported on 3000 rather than on -1.
            port = uri.getPort() + "";
            if (TextUtils.isEmpty(port) || "-1".equals(port)) {
                port = "3000";
                error = "port为空";
                break;
            }
            method_name = uri.getPath();
            if (TextUtils.isEmpty(method_name)) {
                error = "方法名为空";
                break;
            }
            // 去掉'/'
            method_name = method_name.replace("/", "");
            if (TextUtils.isEmpty(method_name)) {
                error = "方法名为空";
                break;
            }

            // An absent or empty query becomes an empty JSON object, so new JSONObject(packet) in
            // callAndroidAPI still parses.
            packet = uri.getQuery();
            if (TextUtils.isEmpty(packet)) {
                packet = "{}";
            }
            break;
        }
        // The port leads both shapes, so callers can always build a Callback from element 0.
        if (error != null) {
            return new String[]{port, error};
        }
        return new String[]{port, api_name, method_name, packet};
    }

    /**
     * When the API or the method is missing, it reports api.method plus a not-found message
     * through callback.applyFail and returns that text. Once the method is invoked it returns null
     * whether the call succeeded or threw, and the invoked method's own return value is discarded.
     */
    public static String callAndroidAPI(Map<String, HashMap<String, Method>> exposedMethodsList, EJSViewController ejsViewController, String api_name, String method_name, String packet, Callback callback) {

        HashMap<String, Method> apiMethods = exposedMethodsList.get(api_name);
        // An API registered with no eligible methods is treated the same as an unregistered one.
        if (apiMethods == null || apiMethods.size() == 0) {
            String errorMsg = api_name + "." + method_name + "未找到";
            callback.applyFail(errorMsg);
            return errorMsg;
        }
        if (!apiMethods.containsKey(method_name)) {
            String errorMsg = api_name + "." + method_name + "未找到";
            callback.applyFail(errorMsg);
            return errorMsg;
        }
        // 找到对应的API，可以调用
        Method jsMethod = apiMethods.get(method_name);
        if (jsMethod == null) {
            return null;
        }
        try {
            // For the card API with a card view present, the card view is passed first instead of
            // the controller; otherwise the controller is passed. The receiver is null because
            // only static methods are registered.
            if (CardApi.RegisterName.equals(api_name) && ejsViewController.getCardView() != null) {
                jsMethod.invoke(null, ejsViewController.getCardView(), ejsViewController.getEjsWebView(), new JSONObject(packet), callback);
            } else {
                jsMethod.invoke(null, ejsViewController, ejsViewController.getEjsWebView(), new JSONObject(packet), callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(e.toString());
        }
        return null;
    }
}
