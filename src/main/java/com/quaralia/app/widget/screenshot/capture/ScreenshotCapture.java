/*
 * Wraps the EJS ScreenshotTask for the app's web pages. A Builder collects the context, web view,
 * long-shot flag, cache path and listener. The constructor turns them into a task whose callback
 * forwards results to a ScreenshotListener. Call start to capture, then release to stop any
 * pending full-page work and free the intermediate frames.
 */
package com.quaralia.app.widget.screenshot.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.quaralia.app.widget.screenshot.callback.ScreenshotListener;
import com.quaralia.ejs.callback.PageCallback;
import com.quaralia.ejs.screenshot.util.ScreenshotTask;
import com.quaralia.ejs.view.webview.EJSWebView;

/**
 * 网页截屏：当前可见区域，或长截屏（逐屏滚动网页截取后拼接），由 EJS 的 ScreenshotTask 完成
 */
public class ScreenshotCapture {

    /**
     * Built once in the constructor; start and release only delegate to it.
     */
    private final ScreenshotTask task;

    private ScreenshotCapture(final Builder builder) {
        // The anonymous callback reads builder.listener at the moment each event arrives. The
        // builder therefore stays referenced, and a listener set after build is still used.
        task = new ScreenshotTask.Builder(builder.context)
                .setWebView(builder.webView)
                .setFullPage(builder.longShot)
                .setSavePath(builder.cachePath)
                .setCallback(new PageCallback() {
                    // The task's completion signal is ignored; callers learn of success only
                    // through onSaved.
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(int errorCode, String description) {
                        if (builder.listener != null) {
                            builder.listener.onError(errorCode, description);
                        }
                    }

                    @Override
                    public void showBitmap(Bitmap bitmap, boolean success) {
                        if (builder.listener != null) {
                            // The task's success flag is not passed on. Instead the listener gets
                            // longShot, so it can tell a full-page image from a visible-area one.
                            builder.listener.onSaved(bitmap, builder.longShot);
                        }
                    }
                }).build();
    }

    /**
     * 开始截屏，结果通过 ScreenshotListener.onSaved 返回
     */
    public void start() {
        task.start();
    }

    /**
     * 停止截屏并释放分屏图片（已返回的结果图不释放）
     */
    public void release() {
        // Safe to call before start; it just clears an empty frame list and cancels nothing.
        task.release();
    }

    public static class Builder {
        private Context context;
        private EJSWebView webView;
        /**
         * Maps to ScreenshotTask.setFullPage; false captures only the visible area.
         */
        private boolean longShot;
        /**
         * Passed to the task as its save path; when empty, the full-page image is not written to
         * disk.
         */
        private String cachePath;
        private ScreenshotListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWebView(EJSWebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setLongShot(boolean longShot) {
            this.longShot = longShot;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setListener(ScreenshotListener listener) {
            this.listener = listener;
            return this;
        }

        public ScreenshotCapture build() {
            return new ScreenshotCapture(this);
        }
    }
}
