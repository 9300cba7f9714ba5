/*
 * Host-side contract for picking files from web pages: EJSChromeClient hands it either the Uri[]
 * or the single-Uri callback, and the host forwards activity results and destruction so that
 * pending callbacks can be completed.
 */
package com.quaralia.ejs.view.webview;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface EJSFileChooser {
    /**
     * 5.0以上的选择文件接口回调方法.
     */
    void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Android 5.0以下的选择接口.
     */
    void openFileChooser(ValueCallback<Uri> uriValueCallback, String s, String s1);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();


}
