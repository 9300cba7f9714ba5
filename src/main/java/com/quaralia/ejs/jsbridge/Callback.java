/*
 * Sends the outcome of a native call back to the page by building a JSON payload and evaluating a
 * JSBridge.onFinish call in the WebView. apply may run on any thread because the script load is
 * posted to the main looper. The WebView is held weakly, so a reply that arrives after the page's
 * WebView has been collected is silently dropped and does not keep it alive.
 */
package com.quaralia.ejs.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 原生接口的应答：回到页面调用时的端口（port）。
 * 页面收到 JSBridge.onFinish(port, {"code":1成功/0失败, "msg":"失败信息", "result":{...}})
 */
public class Callback {
    /**
     * One handler is shared by all instances, because WebView calls must run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The identifier the page passed with its call; it is inserted unescaped between single quotes
     * in the script.
     */
    private String port;
    private WeakReference<WebView> webViewRef;

    public Callback(String port, WebView webView) {
        this.port = port;
        this.webViewRef = new WeakReference<>(webView);
    }

    public String getPort() {
        return port;
    }

    public void applySuccess() {
        applySuccess((Object) null);
    }

    public void applySuccess(Map<String, Object> result) {
        applySuccess((Object) result);
    }

    /**
     * @param result Map、org.json.JSONObject、Gson JsonObject 或 null
     */
    public void applySuccess(Object result) {
        apply(1, "", toJson(result));
    }

    public void applyFail(String msg) {
        // A failure always carries an empty result object and a non-null message.
        apply(0, msg == null ? "" : msg, new JSONObject());
    }

    private void apply(int code, String msg, Object result) {
        final JSONObject payload = new JSONObject();
        try {
            payload.put("code", code);
            payload.put("msg", msg);
            payload.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // javascript: 地址执行前会做百分号解码，'%' 以 JSON 转义写出
        final String js = "javascript:JSBridge.onFinish('" + port + "'," + payload.toString().replace("%", "\\u0025") + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViewRef.get();
                if (webView != null) {
                    webView.loadUrl(js);
                }
            }
        });
    }

    /**
     * Normalizes the result for org.json. Null becomes {} and a Map becomes a JSONObject. A Gson
     * element is reparsed from its JSON text, falling back to that text as a plain string. Any
     * other value goes through JSONObject.wrap.
     */
    private static Object toJson(Object result) {
        if (result == null) {
            return new JSONObject();
        }
        if (result instanceof Map) {
            return new JSONObject((Map) result);
        }
        if (result instanceof JsonElement) {
            try {
                return new JSONTokener(result.toString()).nextValue();
            } catch (JSONException e) {
                return result.toString();
            }
        }
        return JSONObject.wrap(result);
    }
}
