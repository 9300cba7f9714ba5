/*
 * Gates bridge calls behind a per-instance authorization flag and keeps a per-instance API
 * registry beside JSBridge's global one. callJava parses the URL with JSBridge.parseUrl and
 * rejects non-public calls while authorization is enabled but not granted. It then dispatches
 * through JSBridge.callAndroidAPI, preferring this instance's registry. setAuthSuccess(true) must
 * be called to unlock non-public calls.
 */
package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.ejs.R;
import com.quaralia.ejs.view.EJSViewController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JSBridgeAuth {

    /**
     * The URL that isRegister compares against, set through setRegisterUrl.
     */
    private String registerUrl;
    private Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();
    private boolean authSuccess = false;
    /**
     * Read once when the instance is created; only the resource value "1" enables the check.
     */
    private boolean authEnable = "1".equals(AppContext.getContext().getString(R.string.ejs_auth_enable));

    public void setRegisterUrl(String url) {
        registerUrl = url;
    }

    public boolean isAuthEnable() {
        return authEnable;
    }

    public boolean isAuthSuccess() {
        return authSuccess;
    }

    public void setAuthSuccess(boolean success) {
        authSuccess = success;
    }

    public Map<String, HashMap<String, Method>> getRegistApi() {
        return exposedMethods;
    }

    /**
     * Same first-wins rule as JSBridge.register, but stores into this instance's map and leaves
     * the global registry untouched.
     */
    public void register(String api, Class<? extends IBridgeImpl> obj) {
        try { // 防止重复覆盖注册, 反射获取所有方法之前，需要先判断该类是否已注册
            if (!exposedMethods.containsKey(api)) {
                exposedMethods.put(api, JSBridge.getAllMethod(obj));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * True only when the URL equals the stored one (two nulls also match) and the API is
     * registered on this instance.
     */
    public boolean isRegister(String url, String api) {
        return TextUtils.equals(registerUrl, url) && exposedMethods.containsKey(api);
    }

    /**
     * Clears the auth flag, the URL and this instance's registry together.
     */
    public void unRegister() {
        authSuccess = false;
        registerUrl = null;
        exposedMethods.clear();
        exposedMethods = null;
    }

    public String callJava(EJSViewController ejsViewController, String url) {
        if (ejsViewController == null || ejsViewController.getEjsWebView() == null) {
            return "EJSContainert is null";
        }
        final String[] params = JSBridge.parseUrl(url);
        // 解析出错
        String port = params[0];
        Callback callback = new Callback(port, ejsViewController.getEjsWebView());
        if (params.length < 4) {
            String errorMsg = params[1];
            callback.applyFail(errorMsg);
            return errorMsg;
        }
        // 正常取值
        String api_name = params[1];
        String method_name = params[2];
        String packet = params[3];

        // 不在免鉴权名单中，没有通过鉴权
        if (!JSBridge.publicExposedApi.containsKey(api_name + "." + method_name) && authEnable && !authSuccess) {
            final String errorMsg = "没有权限，请先调用event.config进行鉴权";
            callback.applyFail(errorMsg);
            return errorMsg;
        }

        // An API registered here shadows a global one of the same name; otherwise the global
        // registry is used.
        Map<String, HashMap<String, Method>> exposedMethodsList = null;
        if (exposedMethods.containsKey(api_name)) {
            exposedMethodsList = exposedMethods;
        } else if (JSBridge.isRegister(api_name)) {
            exposedMethodsList = JSBridge.exposedMethods;
        }
        if (exposedMethodsList == null) {
            String errorMsg = api_name + "未注册";
            callback.applyFail(errorMsg);
            return errorMsg;
        }
        return JSBridge.callAndroidAPI(exposedMethodsList, ejsViewController, api_name, method_name, packet, callback);
    }
}
