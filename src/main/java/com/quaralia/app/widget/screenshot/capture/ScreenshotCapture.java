package com.quaralia.app.widget.screenshot.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.widget.screenshot.callback.ScreenshotListener;
import com.quaralia.ejs.view.webview.EJSWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页截屏：当前可见区域，或长截屏（逐屏滚动网页截取后拼接）
 */
public class ScreenshotCapture {
    /**
     * 滚动后等待页面绘制的时间
     */
    private static final long FRAME_DELAY = 150;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private EJSWebView webView;
    private boolean longShot;
    private String cachePath;
    private ScreenshotListener listener;
    private final List<Bitmap> frames = new ArrayList<>();
    private boolean running;

    private ScreenshotCapture(Builder builder) {
        this.context = builder.context;
        this.webView = builder.webView;
        this.longShot = builder.longShot;
        this.cachePath = builder.cachePath;
        this.listener = builder.listener;
    }

    /**
     * 开始截屏，结果通过 ScreenshotListener.onSaved 返回
     */
    public void start() {
        running = true;
        if (!longShot || webView == null) {
            View target = webView;
            if (target == null && context instanceof Activity) {
                target = ((Activity) context).getWindow().getDecorView();
            }
            try {
                Bitmap bitmap = BitmapUtils.viewToBitmap(target);
                if (bitmap == null) {
                    onError(-1, "no view to capture");
                } else if (listener != null) {
                    listener.onSaved(bitmap, false);
                }
            } catch (RuntimeException e) {
                onError(-1, e.toString());
            }
            return;
        }
        final View page = webView.getView();
        final int viewport = webView.getHeight();
        if (viewport <= 0) {
            onError(-1, "web view not shown");
            return;
        }
        final int total = Math.max(viewport, (int) (webView.getContentHeight() * webView.getScale()));
        final int count = (total + viewport - 1) / viewport;
        final int lastHeight = total - (count - 1) * viewport;
        final int originalScrollY = page.getScrollY();
        captureFrame(page, 0, count, viewport, total, lastHeight, originalScrollY);
    }

    private void captureFrame(final View page, final int index, final int count, final int viewport, final int total,
                              final int lastHeight, final int originalScrollY) {
        page.scrollTo(0, Math.min(index * viewport, total - viewport));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                try {
                    frames.add(BitmapUtils.viewToBitmap(webView));
                    if (index + 1 < count) {
                        captureFrame(page, index + 1, count, viewport, total, lastHeight, originalScrollY);
                        return;
                    }
                    page.scrollTo(0, originalScrollY);
                    Bitmap bitmap = BitmapUtils.mergeBitmaps(frames, total, lastHeight);
                    if (!TextUtils.isEmpty(cachePath)) {
                        BitmapUtils.saveBitmap(bitmap, cachePath);
                    }
                    if (listener != null) {
                        listener.onSaved(bitmap, true);
                    }
                } catch (RuntimeException e) {
                    page.scrollTo(0, originalScrollY);
                    onError(-1, e.toString());
                }
            }
        }, FRAME_DELAY);
    }

    private void onError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * 停止截屏并释放分屏图片（已返回的结果图不释放）
     */
    public void release() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        for (Bitmap frame : frames) {
            frame.recycle();
        }
        frames.clear();
    }

    public static class Builder {
        private Context context;
        private EJSWebView webView;
        private boolean longShot;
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
