/*
 * Stand-in for the Tencent X5 (TBS) SDK class of the same name (com.tencent.tbs:tbssdk), whose jar downloads its
 * browser engine from Tencent servers when initialised. This stand-in runs on the system android.webkit core.
 * Only the members the project calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * SDK set-up. The real initX5Environment fetches the TBS engine configuration and engine from Tencent's servers;
 * here the page always runs on the system core, so initialisation opens no connection and reports that core.
 */
public class QbSdk {
    private static boolean downloadWithoutWifi;

    public static void setDownloadWithoutWifi(boolean enable) {
        downloadWithoutWifi = enable;
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            // false: the X5 core is not in use, pages run on the system WebView
            callback.onViewInitFinished(false);
        }
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}
