/*
 * Gives pages access to the logged-in session under the bridge name "auth". The token and user
 * info are read synchronously from UserSession. refreshToken and getAuthCode hand their work to
 * plugins through PluginRegistry.invokeByPath and answer the page later from the asynchronous
 * ResponseCallback. refreshToken requires the "sso" feature to be enabled, and getAuthCode
 * requires a logged-in user; otherwise each fails at once without calling a plugin.
 */
package com.quaralia.ejs.api;

import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AuthApi implements IBridgeImpl {

    /**
     * Name under which the bridge exposes these methods to the page.
     */
    public static String RegisterName = "auth";

    /**
     * 获取access_token
     */
    public static void getToken(EJSViewController controller, final WebView view, JSONObject object, final Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // A token without an access_token entry yields an empty string, so the call still
        // succeeds.
        map.put("access_token",
                UserSession.getInstance().getUserToken()
                        .optString("access_token"));
        callback.applySuccess(map);
    }

    /**
     * 刷新access_token
     */
    public static void refreshToken(EJSViewController controller, final WebView view, JSONObject object, final Callback callback) {
        // Both flags are kept as strings, with defaults "1" and "0", and are passed unchanged to
        // the plugin as isautologout and isforce.
        String isAutoDealError = object.optString("isAutoDealError", "1");
        String isForce = object.optString("isForce", "0");
        String safeSSOId = "sso";

        //判断sso模块是否已启用
        if (UserSession.getInstance().isFeatureEnabled(safeSSOId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "refreshToken");
            params.put("isautologout", isAutoDealError);
            params.put("isforce", isForce);

            // Asynchronous: the page gets its answer only when the plugin calls one of the
            // callback methods.
            PluginRegistry
                    .getInstance()
                    .invokeByPath(
                            controller.getPageControl().getContext(),
                            "sso.provider.serverOperation",
                            params, new ResponseCallback() {
                                @Override
                                public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject object) {
                                    callback.applyFail(errMsg);
                                }

                                @Override
                                public void onResponse(Object o) {
                                    // The response payload is not used for the result. The token
                                    // sent back is whatever UserSession holds when this callback
                                    // runs.
                                    JsonObject object = (JsonObject) o;
                                    onTokenRefreshed(object);
                                }

                                public void onTokenRefreshed(JsonObject data) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("access_token",
                                            UserSession.getInstance().getUserToken()
                                                    .optString("access_token"));
                                    callback.applySuccess(map);
                                }
                            });
        } else {
            callback.applyFail("sso组件未启用");
        }
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(EJSViewController controller, WebView view, JSONObject object, final Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // The user info object is serialized with toString(), so the page receives a JSON string
        // rather than a nested object.
        map.put("userInfo",
                UserSession.getInstance().getUserInfo().toString());
        callback.applySuccess(map);
    }

    /**
     * 获取认证code
     */
    public static void getAuthCode(EJSViewController controller, final WebView view, JSONObject object, final Callback callback) {
        if (UserSession.getInstance().isLogin()) {
            String loginid = UserSession.getInstance().getUserInfo()
                    .optString("loginid");
            // The plaintext is loginid&millis&uuid, for example "u01&<millis>&<uuid>". The random
            // UUID makes two codes requested in the same millisecond differ.
            String time = System.currentTimeMillis() + "";
            String uuid = UUID.randomUUID().toString();
            final String plaintext = loginid + "&" + time + "&" + uuid;
            Map<String, String> param = new HashMap<String, String>();
            param.put("method", "encryptSM2");
            param.put("plaintext", plaintext);
            // Encryption is delegated to the "sm.provider.operation" plugin with method
            // "encryptSM2", using the WebView's context rather than the page control's.
            PluginRegistry
                    .getInstance()
                    .invokeByPath(
                            view.getContext(),
                            "sm.provider.operation",
                            param, new ResponseCallback() {
                                @Override
                                public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject object) {
                                    callback.applyFail(errMsg);
                                }

                                @Override
                                public void onResponse(Object o) {
                                    JsonObject object = (JsonObject) o;
                                    onAuthCodeReceived(object);
                                }

                                public void onAuthCodeReceived(JsonObject data) {
                                    // The plugin's response is expected to carry the encrypted
                                    // text as a string member named "result", which is returned as
                                    // authCode.
                                    String authCode = data.get("result").getAsString();
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("authCode", authCode);
                                    callback.applySuccess(map);
                                }
                            });
        } else {
            // Fails immediately when no user is logged in.
            callback.applyFail("未登录");
        }
    }
}
