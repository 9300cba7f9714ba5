/*
 * Routes chrome events from the WebView to the host described by the EJSWebViewCallbacks passed at
 * construction. File picking goes to that host's file chooser, and progress and title changes are
 * forwarded to it. Geolocation, alert and confirm requests are answered through native dialogs. A
 * JS prompt acts as the bridge channel: its default value is handed to the bridge auth object's
 * callJava, and the returned string becomes the prompt's result in the page. Every handler
 * dereferences the callbacks object, and several also need its view controller, so both must be
 * non-null.
 */
package com.quaralia.ejs.view.webview;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.RequiresApi;

import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class EJSChromeClient extends WebChromeClient {
    /**
     * Sole link to the host; it is not null-checked, so a null value fails at the first event that
     * reaches this client.
     */
    private EJSWebViewCallbacks callbacks;

    public EJSChromeClient(EJSWebViewCallbacks callbacks) {
        super();
        this.callbacks = callbacks;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uriValueCallback, String s, String s1) {
        // Pre-5.0 path; the chooser now holds uriValueCallback and is responsible for answering
        // it.
        callbacks.getFileChooser().openFileChooser(uriValueCallback, s, s1);
    }

    @RequiresApi(api = 21)
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that the result will come later through
        // filePathCallback, which the chooser now owns.
        callbacks.getFileChooser().onShowFileChooser(view, filePathCallback, fileChooserParams);
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callbacks.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        // The dialog context comes from the controller's own EJSWebView, not from a view argument;
        // the flag after the message is passed to DialogHelper as false.
        DialogHelper.showDialog(callbacks.getViewController().getEjsWebView().getContext(), null,
                origin + " 请求获取您的位置信息", false, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The arguments are origin, allow and retain; retain false means the grant is not
                // remembered for later requests from the origin.
                callback.invoke(origin, true, false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.invoke(origin, false, false);
            }
        });
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        // Passes the WebView's current URL along with the title, so the listener can tell which
        // page the title belongs to.
        callbacks.onReceivedTitle(webView.getUrl(), s);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, final JsPromptResult jsPromptResult) {
        // The prompt's default value (s1) carries the bridge payload, and whatever callJava
        // returns is what the page's prompt() call returns.
        if (callbacks.getViewController().getWebloaderControl() != null) {
            String result = callbacks.getViewController().getWebloaderControl().getJsBridgeAuth().callJava(callbacks.getViewController(), s1);
            jsPromptResult.confirm(result);
        } else {
            // With no loader control, the page is navigated to the blank URL and the prompt is
            // confirmed with no value.
            callbacks.getViewController().getEjsWebView().loadUrl(WebloaderControl.BLANK_URL);
            jsPromptResult.confirm();
        }
        // Returning true in both branches keeps the WebView from showing its own prompt dialog.
        return true;
    }

    /**
     * 用本地对话框替代H5自带的js Alert.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
        // The page's alert() stays blocked until jsResult.confirm() runs from the dialog button.
        DialogHelper.showConfirmDialog(webView.getContext(), null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                jsResult.confirm();
            }
        });
        return true;
    }

    /**
     * 用本地对话框替代H5自带的js Confirm.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
        // OK makes the page's confirm() return true and Cancel makes it return false; returning
        // true suppresses the built-in dialog.
        DialogHelper.showDialog(webView.getContext(), null, message, false, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                jsResult.confirm();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                jsResult.cancel();
            }
        });
        return true;
    }

}
