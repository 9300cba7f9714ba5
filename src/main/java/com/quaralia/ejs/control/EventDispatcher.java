/*
 * Maps native event names to the script callback ports registered for them, and sends a success
 * reply to the matching port when an event fires. Each public method names one event and goes
 * through dispatch, which does nothing when no port is registered. The ports map supplied by the
 * caller is stored without copying, so entries added or removed later take effect on the next
 * dispatch.
 */
package com.quaralia.ejs.control;

import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生事件分发：页面通过 event.registerEvent 登记 事件名→回调端口，事件发生时回调到该端口
 */
public class EventDispatcher {
    private WebView webView;
    /**
     * Keyed by event name, or for page results by the request code as a string; each value is a
     * port string.
     */
    private HashMap<String, String> ports;

    public EventDispatcher(WebView view, HashMap<String, String> ports) {
        this.webView = view;
        this.ports = ports;
    }

    public boolean hasEvent(String key) {
        return ports.containsKey(key);
    }

    public void dispatchPageResume() {
        dispatch("OnPageResume", null);
    }

    public void dispatchPagePause() {
        dispatch("OnPagePause", null);
    }

    public void dispatchScanCode(Map<String, Object> data) {
        dispatch("OnScanCode", data);
    }

    public void dispatchChoosePic(Map<String, Object> data) {
        dispatch("OnChoosePic", data);
    }

    public void dispatchChooseFile(Map<String, Object> data) {
        dispatch("OnChooseFile", data);
    }

    /**
     * 页面返回结果：数值型请求码以请求码本身登记，否则使用 OnPageResult
     */
    public void dispatchPageResult(int requestCode, Map<String, Object> data) {
        // For example, request code 7 goes to the port stored under "7" if there is one. Otherwise
        // it goes to the OnPageResult port, and nothing is sent when neither exists.
        String key = String.valueOf(requestCode);
        dispatch(hasEvent(key) ? key : "OnPageResult", data);
    }

    public void dispatchPermissionResult(Map<String, Object> data) {
        dispatch("OnRequestPermissions", data);
    }

    public void dispatchSegmentSelected(Map<String, Object> data) {
        dispatch("OnSegmentSelected", data);
    }

    public void dispatchSwipeRefresh() {
        dispatch("OnSwipeRefresh", null);
    }

    public void onClickBack() {
        dispatch("OnClickBack", null);
    }

    public void onClickNbBack() {
        dispatch("OnClickNbBack", null);
    }

    public void onNetChanged(Map<String, Object> data) {
        dispatch("OnNetChanged", data);
    }

    private void dispatch(String key, Map<String, Object> data) {
        String port = ports.get(key);
        if (port == null) {
            return;
        }
        // A new Callback is built from the stored port on every dispatch, so one registration can
        // be answered any number of times.
        Callback callback = new Callback(port, webView);
        // Null data sends a plain success with no payload. The page resume, page pause,
        // swipe-refresh and back-click events always take this branch.
        if (data == null) {
            callback.applySuccess();
        } else {
            callback.applySuccess(data);
        }
    }
}
