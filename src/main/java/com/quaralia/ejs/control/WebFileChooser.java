/*
 * Bridges a web page's file input to the system picker. Each request stores the page's callback
 * and launches a content-picking intent through the hosting fragment or activity. onActivityResult
 * later hands the chosen URIs back and clears the stored callback. There are two independent
 * paths: the array callback under REQUEST_FILE_CHOOSER and the single-URI callback under
 * REQUEST_FILE_CHOOSER_LEGACY. Each path holds at most one pending callback, and a stored callback
 * is cleared as soon as it is answered.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ejs.view.webview.EJSFileChooser;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页 &lt;input type="file"&gt; 的文件选择：打开系统选择器，选择结果交给网页
 */
public class WebFileChooser implements EJSFileChooser {
    /** 5.0以上的选择请求码 */
    public static final int REQUEST_FILE_CHOOSER = 8193;
    /** 5.0以下的选择请求码 */
    public static final int REQUEST_FILE_CHOOSER_LEGACY = 8194;

    /**
     * Supplies the page control used to launch the picker; when a fragment exists it receives the
     * result instead of the activity.
     */
    private EJSViewController viewController;
    /**
     * Pending page callbacks, null when nothing is waiting; the two fields never affect each
     * other.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uriCallback;

    public WebFileChooser(EJSViewController viewController) {
        this.viewController = viewController;
    }

    @Override
    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams) {
        // If a second request arrives before the first returns, the older callback is answered
        // with null so the page stops waiting on it.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        // Prefers the intent built from the page's accept settings; with no params, or params that
        // produce no intent, it falls back to an any-type picker.
        Intent intent = fileChooserParams == null ? null : fileChooserParams.createIntent();
        if (intent == null) {
            intent = createIntent(null);
        }
        // When no app can handle the intent, the field is cleared first and then the callback is
        // given null, so a later onActivityResult cannot answer it again.
        if (!startChooser(intent, REQUEST_FILE_CHOOSER)) {
            this.filePathCallback = null;
            filePathCallback.onReceiveValue(null);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        if (this.uriCallback != null) {
            this.uriCallback.onReceiveValue(null);
        }
        this.uriCallback = uriValueCallback;
        if (!startChooser(createIntent(acceptType), REQUEST_FILE_CHOOSER_LEGACY)) {
            this.uriCallback = null;
            uriValueCallback.onReceiveValue(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when the request code matches and a callback is pending; any
        // other code, including codes from other features, is ignored.
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            Uri[] uris = resultCode == Activity.RESULT_OK ? parseResult(data) : null;
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        } else if (requestCode == REQUEST_FILE_CHOOSER_LEGACY && uriCallback != null) {
            Uri[] uris = resultCode == Activity.RESULT_OK ? parseResult(data) : null;
            // The single-URI callback gets only the first pick; for example, three selected files
            // yield uris[0].
            uriCallback.onReceiveValue(uris == null ? null : uris[0]);
            uriCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
    }

    private Intent createIntent(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        return intent;
    }

    /**
     * Returns false only when no activity matches the intent; any other exception propagates to
     * the caller.
     */
    private boolean startChooser(Intent intent, int requestCode) {
        try {
            Fragment fragment = viewController.getPageControl().getFragment();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                viewController.getPageControl().getActivity().startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Multi-select results arrive in ClipData and take precedence, so two picked files give a
     * two-element array. A single pick comes through getData, and an intent with neither gives
     * null.
     */
    private static Uri[] parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }
}
