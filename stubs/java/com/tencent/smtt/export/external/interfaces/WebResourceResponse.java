/*
 * Stand-in for the Tencent X5 (TBS) SDK class of the same name (com.tencent.tbs:tbssdk), whose jar downloads its
 * browser engine from Tencent servers when initialised. This stand-in runs on the system android.webkit core.
 * Only the members the project calls.
 */
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/** A response the page's client gives instead of loading a resource from the network. */
public class WebResourceResponse {
    private String mimeType;
    private String encoding;
    private InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
