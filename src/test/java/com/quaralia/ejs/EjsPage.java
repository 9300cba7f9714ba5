package com.quaralia.ejs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ejs.view.EJSWebFragment;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Test driver: opens a page through the plugin action ejs.provider.openNewPage and plays the page's side of the
 * bridge (Robolectric runs no JavaScript): prompt() calls go to the page's chrome client, answers are read from the
 * javascript: URL the bridge loads into the page.
 */
class EjsPage {
    /**
     * This counter is static, so ports keep counting across every page and test in the JVM. Each
     * prompt gets a new port, so waitAnswer cannot match the answer of an earlier call.
     */
    private static int nextPort = 3001;

    EJSWebLoader activity;
    EJSWebFragment fragment;
    EJSWebView webView;
    /** What the page's prompt() returned for the last call */
    String promptValue;

    /**
     * A failure reported by the action fails the test through onFailure. The action only asks
     * Android to start the activity, and Robolectric does not launch it, so the started intent is
     * built and set up here.
     */
    static EjsPage open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        PluginRegistry.getInstance().invokeByPath(app, "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
            }

            @Override
            public void onFailure(int code, String message, JsonObject error) {
                throw new AssertionError("openNewPage failed: " + message);
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        EjsPage page = new EjsPage();
        page.activity = Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get();
        // Idling runs the work that setup posted, such as attaching the fragment and the first
        // load, before the fragment and web view are read.
        shadowOf(Looper.getMainLooper()).idle();
        page.fragment = page.activity.fragment;
        page.webView = page.fragment.getEjsWebView();
        return page;
    }

    /**
     * This is for a fragment hosted outside an EJSWebLoader, such as a card. The activity field
     * stays null, so only calls that need the fragment and the web view work.
     */
    static EjsPage of(EJSWebFragment fragment) {
        EjsPage page = new EjsPage();
        page.fragment = fragment;
        page.webView = fragment.getEjsWebView();
        return page;
    }

    String lastLoadedUrl() {
        // The shadow keeps only the URL last passed to loadUrl, so both the page load and each
        // bridge answer overwrite it.
        return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
    }

    /** The page calls prompt("EpointJSBridge://api:port/method?json"); returns the port used. */
    String prompt(String api, String method, String json) {
        String port = String.valueOf(nextPort++);
        prompt("EpointJSBridge://" + api + ":" + port + "/" + method + "?" + json);
        return port;
    }

    void prompt(String message) {
        // marks the answers already delivered, so that waitAnswer sees only new ones
        ((android.webkit.WebView) webView.getView()).loadUrl("about:blank");
        // The array lets the anonymous result store a value. The marker text stays if the chrome
        // client never resolves the prompt, and confirm() without a value gives null.
        final String[] value = {"(not confirmed)"};
        ((EJSChromeClient) webView.getWebChromeClient()).onJsPrompt(webView, webView.getUrl(), message, "",
                new JsPromptResult() {
                    @Override
                    public void confirm(String result) {
                        value[0] = result;
                    }

                    @Override
                    public void confirm() {
                        value[0] = null;
                    }

                    @Override
                    public void cancel() {
                        value[0] = "(cancelled)";
                    }
                });
        promptValue = value[0];
    }

    /** A call whose answer comes at once or from a worker thread: returns the answer {code,msg,result}. */
    JSONObject call(String api, String method, String json) {
        return waitAnswer(prompt(api, method, json));
    }

    /** Waits (driving the main looper) for the answer the bridge sends to the page on the port. */
    JSONObject waitAnswer(String port) {
        // An answer looks like javascript:JSBridge.onFinish('3001',{...}). The JSON lies between
        // this head and the closing parenthesis, which is the single character dropped at the end.
        String head = "javascript:JSBridge.onFinish('" + port + "',";
        // The 15 s deadline, polled every 20 ms, gives time to answers that a worker thread posts
        // back to the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = lastLoadedUrl();
            if (url != null && url.startsWith(head)) {
                try {
                    return new JSONObject(url.substring(head.length(), url.length() - 1));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer on port " + port + ", last url " + lastLoadedUrl());
    }

    /** Drives the main looper a little and tells whether nothing was answered since the last prompt. */
    boolean noAnswer() {
        shadowOf(Looper.getMainLooper()).idle();
        // This is true only while the about:blank set by prompt is still the last loaded URL. Any
        // later load, whether an answer or not, makes it false.
        return "about:blank".equals(lastLoadedUrl());
    }
}
