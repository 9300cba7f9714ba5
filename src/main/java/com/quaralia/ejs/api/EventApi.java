/*
 * Serves the page's event and authorization bridge calls under the name "event". registerEvent,
 * unRegisterEvent and isRegisterEvent add, remove and query a key-to-port entry held by the page's
 * webloader control. config records the page URL in the shared JSBridgeAuth, then either verifies
 * a ticket through authAPI or skips verification; both success paths mark auth as passed and
 * register the custom APIs the page lists. authAPI decrypts the ticket through a plugin, rebuilds
 * the signature with signTicket, and checks the signature and the expiry before replying.
 */
package com.quaralia.ejs.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件交互处理
 */
public class EventApi implements IBridgeImpl {
    /**
     * Name this bridge class is registered under; IOApi declares the same field with "io".
     */
    public static String RegisterName = "event";

    /**
     * 对某个事件进行监听
     */
    public static void registerEvent(final EJSViewController controller, WebView webView, JSONObject params, Callback
            callback) {
        final String port = params.optString("port");
        String key = params.optString("key");
        // Both key and port are required; if either is empty the call fails with the generic
        // request-error string and nothing is stored.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(port)) {
            // Either back-button key turns off the activity's built-in back behavior. The change
            // is posted to the UI thread, and the activity is cast to FrmBaseActivity to reach its
            // pageControl.
            if (TextUtils.equals(key, "OnClickBack") || TextUtils.equals(key, "OnClickNbBack")) {
                controller.getPageControl().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 所有新的返回键事件都会取消原本的back按钮逻辑
                        ((FrmBaseActivity) controller.getPageControl().getActivity()).pageControl.setBackEnabled(false);
                    }
                });
            }
            // Stores the port under the key. No success callback is sent on this path.
            controller.getWebloaderControl().putPageResult(key, port);
        } else {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
        }
    }

    /**
     * 取消某个事件的监听
     */
    public static void unRegisterEvent(EJSViewController controller, WebView webView, JSONObject params, Callback
            callback) {
        String key = params.optString("key");
        // Removal runs even for an empty or unknown key, and the call always reports success.
        controller.getWebloaderControl().removePageResult(key);
        callback.applySuccess();
    }

    /**
     * 判断某个事件是否处于被监听状态
     */
    public static void isRegisterEvent(EJSViewController controller, WebView webView, JSONObject params, Callback
            callback) {
        Map<String, Object> retValues = new HashMap<>();
        String key = params.optString("key");
        boolean isRegister = controller.getWebloaderControl().hasPageResult(key);
        // Reported as 1 or 0 rather than a boolean, e.g. {isRegister: 1} after registerEvent
        // stored the same key.
        retValues.put("isRegister", isRegister ? 1 : 0);
        callback.applySuccess(retValues);
    }


    /**
     * 接口鉴权
     */
    public static void config(final EJSViewController controller, WebView webView, JSONObject params,
                              final Callback callback) {
        String url = webView.getUrl();
        // The auth object comes from the webloader control, so its success flag carries over
        // between config calls on that control. The current page URL is recorded on every call.
        final JSBridgeAuth auth = controller.getWebloaderControl().getJsBridgeAuth();
        auth.setRegisterUrl(url);
        final JSONArray jsApiList = params.optJSONArray("jsApiList");
        String appKey = params.optString("appKey");
        String timestamp = params.optString("timestamp");
        String nonceStr = params.optString("nonceStr");
        String signature = params.optString("signature");
        String ticketCode = params.optString("ticketCode");
        // Ticket verification runs only when auth is enabled and has not yet passed. Once it has
        // passed, later calls take the else branch and just register the listed APIs again.
        if (auth.isAuthEnable() && !auth.isAuthSuccess()) {
            authAPI(webView.getContext(), appKey, timestamp, nonceStr, signature, ticketCode, new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    // Auth is marked passed before the custom APIs are registered and before the
                    // page is told of success.
                    auth.setAuthSuccess(true);
                    // 注册自定义方法
                    registerCustomeAPI(jsApiList, auth);
                    // 成功回调
                    callback.applySuccess();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorlocation) {
                    // On failure auth stays unpassed, so a later config call retries verification.
                    callback.applyFail(msg);
                }
            });

        } else {
            // 没有配置接口鉴权
            // 注册自定义方法
            auth.setAuthSuccess(true);
            // Without verification the steps match the success path: mark passed, register, report
            // success.
            registerCustomeAPI(jsApiList, auth);

            // 成功回调
            callback.applySuccess();
        }
    }

    /**
     * 接口鉴权
     */
    private static void authAPI(Context context, String appKey, String timestamp, String nonceStr, String
            signature, String ticketCode, final ResponseCallback callback) {
        // All five values must be non-empty; otherwise the call fails at once without contacting
        // the plugin.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(nonceStr)
                || TextUtils.isEmpty(signature) || TextUtils.isEmpty(ticketCode)) {
            callback.onFailure(0, "鉴权失败(参数不规范)", null);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("method", "decryptSM2");
        data.put("ciphertext", ticketCode);
        // The ticket code is decrypted by the plugin at path sm.provider.operation with method
        // decryptSM2, and the reply is handled asynchronously.
        PluginRegistry.getInstance().invokeByPath(context, "sm.provider.operation", data, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                handleAuthResult((JsonObject) result);
            }

            public void handleAuthResult(JsonObject rst) {
                // Prefixing a dummy scheme and "?" lets Uri parse the decrypted text as a query
                // string. For example, "expiredTime=500&jsTicket=t1" yields expiredTime "500" and
                // jsTicket "t1".
                Uri ticket = Uri.parse("http://?" + rst.get("result").getAsString());
                String expiredTime = ticket.getQueryParameter("expiredTime");
                String jsticket = ticket.getQueryParameter("jsTicket");
                // appkey、jsticket、noncestr、timestamp按字典序排序
                String signatureStr = "appkey=" + appKey + "&jsticket=" + jsticket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp;
                // The four fields are joined in alphabetical key order, e.g.
                // appkey=k&jsticket=t1&noncestr=n&timestamp=9. The result is hashed, and the
                // lowercase hex must equal the page's signature exactly.
                String signatureStrCheck = signTicket(signatureStr);
                // 校验ticket（签名、过期时间）
                if (TextUtils.equals(signatureStrCheck, signature)) {
                    // expiredTime is read as epoch milliseconds and compared with the device
                    // clock. A missing or non-numeric value makes parseLong throw
                    // NumberFormatException.
                    long expiredTimes = Long.parseLong(expiredTime);
                    long currentTime = System.currentTimeMillis();
                    // Expiry is inclusive: a ticket whose expiredTime equals the current
                    // millisecond still passes.
                    if (currentTime <= expiredTimes) {
                        callback.onResponse(null);
                    } else {
                        callback.onFailure(0, "鉴权失败(ticket过期)", null);
                    }
                } else {
                    callback.onFailure(0, "鉴权失败(签名验证失败)", null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorlocation) {
                // The plugin's message is appended in parentheses when one is given, and the error
                // code is always reported as 0.
                callback.onFailure(0, "鉴权失败" + (TextUtils.isEmpty(msg) ? "" : "(" + msg + ")"), null);
            }
        });

    }

    /**
     * 注册自定义接口方法
     */
    private static void registerCustomeAPI(JSONArray jsApiList, JSBridgeAuth auth) {
        // Each array element is an object mapping API names to fully qualified class names, e.g.
        // {"scan": "pkg.ScanApi"}, and every pair is registered on the auth object.
        if (jsApiList != null) {
            for (int i = 0; i < jsApiList.length(); i++) {
                JSONObject jsApi = jsApiList.optJSONObject(i);
                Iterator<String> names = jsApi.keys();
                while (names.hasNext()) {
                    // A class that cannot be loaded only logs a stack trace; the remaining names
                    // are still processed.
                    try {
                        String key = names.next();
                        Class clazz = Class.forName(jsApi.getString(key));
                        auth.register(key, clazz);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the SHA-256 digest of the string's default-charset bytes as lowercase hex. If the
     * algorithm lookup fails it returns an empty string, which cannot match because authAPI
     * already rejected an empty signature.
     */
    private static String signTicket(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");

            md.update(str.getBytes());
            byte[] digest = md.digest();
            return EncryptUtil.bytesToHex(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

}
