/*
 * Relays page-loading events from the X5 WebView to an EJSWebViewCallbacks object and handles only
 * telephone, mail and SMS links itself. Resource interception and SSL errors are decided entirely
 * by the callbacks.
 */
package com.quaralia.ejs.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 页面加载事件转给 {@link EJSWebViewCallbacks}
 */
public class EJSWebViewClient extends WebViewClient {
    /**
     * Receives every relayed event; it must not be null, because each override calls it without a
     * check.
     */
    private EJSWebViewCallbacks callbacks;

    public EJSWebViewClient(EJSWebViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 电话、邮件、短信链接交给系统应用打开
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns true even when no app can open the link, so the WebView never tries to load
        // these schemes as pages. Any other URL returns false and loads in the WebView.
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callbacks.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callbacks.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        callbacks.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Whatever the callbacks return is used as is; a null response lets the WebView fetch the
        // resource itself.
        return callbacks.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The callbacks take the description before the error code, the reverse of this method's
        // parameter order.
        callbacks.onReceivedError(view, description, errorCode, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super is not called, so the decision to proceed or cancel rests with the callbacks and
        // the handler passed to them.
        callbacks.onReceivedSslError(view, handler, error);
    }
}
