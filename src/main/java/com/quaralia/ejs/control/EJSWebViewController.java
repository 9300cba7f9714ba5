/*
 * Handles web view events for an EJS page and routes their effects to the owning view controller.
 * It drives the progress bar and pull-to-refresh indicator, forwards usable page titles, and shows
 * or hides the status page on load start and error. It also keeps its own list of visited URLs,
 * and builds one WebFileChooser for the page at construction.
 */
package com.quaralia.ejs.control;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ejs.view.webview.EJSFileChooser;
import com.quaralia.ejs.view.webview.EJSWebViewCallbacks;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页加载过程的处理：进度、标题、访问历史、错误页、文件选择
 */
public class EJSWebViewController implements EJSWebViewCallbacks {
    private EJSViewController viewController;
    /**
     * History of started page URLs, without consecutive duplicates; getUrlList returns this same
     * list, not a copy.
     */
    private List<String> urlList = new ArrayList<>();
    private EJSFileChooser fileChooser;

    public EJSWebViewController(EJSViewController viewController) {
        this.viewController = viewController;
        this.fileChooser = new WebFileChooser(viewController);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = viewController.getProgressBar();
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar stays visible until progress reaches 100, then hides.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(String loadedUrl, String loadedTitle) {
        // 未设置标题的页面，标题即地址，不显示
        if (TextUtils.isEmpty(loadedTitle) || TextUtils.equals(loadedTitle, loadedUrl)
                || loadedTitle.startsWith("http://") || loadedTitle.startsWith("https://")) {
            return;
        }
        viewController.getPageControl().setTitle(loadedTitle);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Ends any pull-to-refresh spinner and hides the progress bar, even if progress never
        // reported 100.
        viewController.setSwipeRefreshing(false);
        ProgressBar progressBar = viewController.getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the web view load every resource normally.
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The status page is hidden at every start, so an earlier error page does not linger over
        // a new load.
        viewController.getPageControl().getStatusPage().hideStatus();
        if (TextUtils.isEmpty(url) || url.startsWith("javascript:") || WebloaderControl.BLANK_URL.equals(url)) {
            return;
        }
        // Adds only when the URL differs from the last entry, so reloading the same page does not
        // grow the history.
        if (urlList.isEmpty() || !TextUtils.equals(urlList.get(urlList.size() - 1), url)) {
            urlList.add(url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, String description, int errorCode, String failingUrl) {
        // Maps web view error codes onto status page types: timeout gives 2, failed host lookup or
        // connection gives 0, and anything else gives 3.
        int type;
        // Maps web view error codes onto status page types: timeout gives 2, failed host lookup or
        // connection gives 0, and anything else gives 3.
        if (errorCode == android.webkit.WebViewClient.ERROR_TIMEOUT) {
            type = 2;
        } else if (errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP || errorCode == android.webkit.WebViewClient.ERROR_CONNECT) {
            type = 0;
        } else {
            type = 3;
        }
        viewController.getPageControl().getStatusPage().showStatus(type);
    }

    @Override
    public List<String> getUrlList() {
        return urlList;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时取消加载
        handler.cancel();
    }

    @Override
    public EJSViewController getViewController() {
        return viewController;
    }

    @Override
    public EJSFileChooser getFileChooser() {
        return fileChooser;
    }

}
