/*
 * Contract the web view clients call into: page lifecycle, progress, title, resource loading and
 * error events, plus accessors for the view controller and file chooser that EJSChromeClient uses.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;

import com.quaralia.ejs.view.EJSViewController;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public interface EJSWebViewCallbacks {
    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(String loadedUrl, String loadedTitle);

    void onPageFinished(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onLoadResource(WebView view, String url);

    void onReceivedError(WebView view, String description, int errorCode, String failingUrl);

    List<String> getUrlList();

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    /**
     * EJSChromeClient reaches the EJSWebView and the bridge through this, so it must not return
     * null.
     */
    EJSViewController getViewController();

    EJSFileChooser getFileChooser();
}
