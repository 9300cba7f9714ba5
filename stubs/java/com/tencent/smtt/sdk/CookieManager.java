/*
 * Stand-in for the Tencent X5 (TBS) SDK class of the same name (com.tencent.tbs:tbssdk), whose jar downloads its
 * browser engine from Tencent servers when initialised. This stand-in runs on the system android.webkit core.
 * Only the members the project calls.
 */
package com.tencent.smtt.sdk;

/** Cookie settings, applied to the system cookie manager. */
public class CookieManager {
    private static CookieManager instance;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies((android.webkit.WebView) webView.getView(), accept);
    }
}
