/*
 * Gives page scripts a key-value store and the session's business REST URL through the bridge
 * callback. getItem, setItem and removeItem each read or write ConfigStore under an "ejs_" prefix
 * so they share one namespace, on a new background thread, and report through the callback from
 * that thread. The collection methods fail at once.
 */
package com.quaralia.ejs.api;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.JsonUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储相关接口;
 */
public class StorageApi implements IBridgeImpl {
  
  public static String RegisterName = "storage";
  
  
  public static void getBusinessRestUrl(EJSViewController controller, WebView view, JSONObject param, final Callback callback) {
    Map<String, Object> retMap = new HashMap<>();
    // Answers synchronously on the calling thread, under the hyphenated key "business-rest-url".
    retMap.put("business-rest-url", UserSession.getInstance().getBusinessRestUrl());
    callback.applySuccess(retMap);
  }
  
  
  public static void getItem(EJSViewController controller, WebView view, JSONObject param, final Callback callback) {
    // The key array is read on the calling thread before the worker starts; the worker only sees
    // this captured reference.
    final JSONArray keys = param.optJSONArray("key");
    new Thread(new Runnable() {
      @Override
      public void run() {
        String[] items = JsonUtil.toStringArray(keys, new String[0]);
        Map<String, Object> results = new HashMap<>();
        for (String key : items) {
          // Keys map one-to-one onto prefixed config entries, e.g. "token" is read from
          // "ejs_token"; the result map uses the unprefixed key.
          results.put(key, ConfigStore.getConfigValue("ejs_" + key));
        }
        // Runs on the worker thread, so the callback is not invoked on the thread that called
        // getItem.
        callback.applySuccess(results);
      }
    }).start();
  }
  
  
  public static void setItem(EJSViewController controller, WebView view, final JSONObject param, final Callback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Every top-level key of the request becomes a stored entry, e.g. {"a":"1","b":2} writes
        // "ejs_a"="1" and "ejs_b"="2".
        Iterator i = param.keys();
        while (i.hasNext()) {
          String key = "" + i.next();
          // optString turns non-string values such as numbers or nested objects into their text
          // form, so everything is stored as a string.
          String value = param.optString(key);
          ConfigStore.setConfigValue("ejs_" + key, value);
        }
        callback.applySuccess();
      }
    }).start();
  }
  
  
  public static void removeItem(EJSViewController controller, WebView view, JSONObject param, final Callback callback) {
    final JSONArray keys = param.optJSONArray("key");
    new Thread(new Runnable() {
      @Override
      public void run() {
        String[] items = JsonUtil.toStringArray(keys, new String[0]);
        for (String item: items) {
          // Uses the same "ejs_" prefix as setItem so that it removes exactly the entries written
          // there.
          ConfigStore.removeConfigValue("ejs_" + item);
        }
        callback.applySuccess();
      }
    }).start();
  }
  
  
  @Deprecated
  public static void getCollections(EJSViewController controller, final WebView view, JSONObject param, final Callback callback) {
    // Rejects the call without touching storage; the other collection methods below behave the
    // same way.
    callback.applyFail("V3.2.0开始不再提供");
  }
  
  
  @Deprecated
  public static void saveCollections(EJSViewController controller, final WebView view, JSONObject param, final Callback callback) {
    callback.applyFail("V3.2.0开始不再提供");
  }
  
  
  @Deprecated
  public static void delCollection(EJSViewController controller, final WebView view, JSONObject param, final Callback callback) {
    callback.applyFail("V3.2.0开始不再提供");
  }
  
  
  @Deprecated
  public static void delAllCollections(EJSViewController controller, final WebView view, JSONObject param, final Callback callback) {
    callback.applyFail("V3.2.0开始不再提供");
  }
  
  @Deprecated
  public static void isCollection(EJSViewController controller, final WebView view, JSONObject param, final Callback callback) {
    callback.applyFail("V3.2.0开始不再提供");
  }
  
}
