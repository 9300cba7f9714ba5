/*
 * Stand-in for the Tencent X5 (TBS) SDK class of the same name (com.tencent.tbs:tbssdk), whose jar downloads its
 * browser engine from Tencent servers when initialised. This stand-in runs on the system android.webkit core.
 * Only the members the project calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

/**
 * A page view. Like the X5 view it is a FrameLayout holding the engine's view ({@link #getView()}); here that is a
 * system {@link android.webkit.WebView}, and the X5 clients are bridged to the system clients.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView systemView;
    private final WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        systemView = new android.webkit.WebView(context);
        addView(systemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(systemView.getSettings());
    }

    /** The engine's view that draws the page. */
    public android.view.View getView() {
        return systemView;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        systemView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        systemView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String getUrl() {
        return systemView.getUrl();
    }

    public void onResume() {
        systemView.onResume();
    }

    public void onPause() {
        systemView.onPause();
    }

    public void clearHistory() {
        systemView.clearHistory();
    }

    @SuppressWarnings("deprecation")
    public void clearView() {
        systemView.clearView();
    }

    public void clearCache(boolean includeDiskFiles) {
        systemView.clearCache(includeDiskFiles);
    }

    public void destroy() {
        systemView.destroy();
    }

    /** Height of the page content, in CSS pixels. */
    public int getContentHeight() {
        return systemView.getContentHeight();
    }

    @SuppressWarnings("deprecation")
    public float getScale() {
        return systemView.getScale();
    }

    public void setDownloadListener(final DownloadListener listener) {
        systemView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        systemView.setWebViewClient(client == null ? null : new SystemWebViewClient());
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
        systemView.setWebChromeClient(client == null ? null : new SystemWebChromeClient());
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /** Passes the system view's loading events to the X5 client. */
    private class SystemWebViewClient extends android.webkit.WebViewClient {
        /**
         * Only the request overload is bridged, and the system calls it from Android 7.0 up. On
         * older versions the system calls the URL overload, which is not overridden here, so the
         * X5 client's shouldOverrideUrlLoading is never reached. X5 calls it on every version.
         */
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            return webViewClient.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            webViewClient.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            webViewClient.onPageFinished(WebView.this, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            webViewClient.onLoadResource(WebView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
            com.tencent.smtt.export.external.interfaces.WebResourceResponse response =
                    webViewClient.shouldInterceptRequest(WebView.this, request.getUrl().toString());
            if (response == null) {
                return null;
            }
            // Only the MIME type, encoding and body reach the system response. A status code,
            // reason phrase or headers set on the X5 response are dropped here, while X5 serves
            // them.
            return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                webViewClient.onReceivedError(WebView.this, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, final SslError error) {
            // The system SslError is not passed on. The X5 client gets an empty SslError object,
            // whereas X5 describes the certificate failure in it.
            webViewClient.onReceivedSslError(WebView.this,
                    new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                        @Override
                        public void proceed() {
                            handler.proceed();
                        }

                        @Override
                        public void cancel() {
                            handler.cancel();
                        }
                    },
                    new com.tencent.smtt.export.external.interfaces.SslError() {
                    });
        }
    }

    /** Passes the system view's UI events to the X5 client. */
    private class SystemWebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            webChromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            webChromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
            return webChromeClient.onJsAlert(WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
            return webChromeClient.onJsConfirm(WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                  final JsPromptResult result) {
            return webChromeClient.onJsPrompt(WebView.this, url, message, defaultValue,
                    new com.tencent.smtt.export.external.interfaces.JsPromptResult() {
                        @Override
                        public void confirm(String value) {
                            result.confirm(value);
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }

                        @Override
                        public void confirm() {
                            result.confirm();
                        }
                    });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            webChromeClient.onGeolocationPermissionsShowPrompt(origin,
                    new com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback() {
                        @Override
                        public void invoke(String o, boolean allow, boolean retain) {
                            callback.invoke(o, allow, retain);
                        }
                    });
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final FileChooserParams params) {
            return webChromeClient.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams() {
                @Override
                public Intent createIntent() {
                    return params.createIntent();
                }
            });
        }

        private com.tencent.smtt.export.external.interfaces.JsResult wrap(final JsResult result) {
            return new com.tencent.smtt.export.external.interfaces.JsResult() {
                @Override
                public void cancel() {
                    result.cancel();
                }

                @Override
                public void confirm() {
                    result.confirm();
                }
            };
        }
    }
}
