/*
 * Captures a web view either as one bitmap of the visible area or, in full-page mode, as a
 * sequence of frames. In full-page mode it scrolls one viewport at a time on the main thread and
 * collects each frame. The frames are then stitched, optionally saved, and returned through the
 * callback. The running flag and the handler's queue let release stop pending frames, and release
 * also recycles the stored frames.
 */
package com.quaralia.ejs.screenshot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.ejs.callback.PageCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面截图：可见区域，或整页（逐屏滚动截取后拼接）
 */
public class ScreenshotTask {
    /** 滚动后等待页面绘制的时间 */
    private static final long FRAME_DELAY = 150;

    /**
     * Bound to the main looper so scrolling and drawing happen on the UI thread, whatever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private WebView webView;
    private PageCallback callback;
    private boolean fullPage;
    private String savePath;
    /**
     * Holds each captured viewport frame; they stay here after success until release recycles
     * them.
     */
    private List<Bitmap> frames = new ArrayList<>();
    private boolean running;

    private ScreenshotTask(Builder builder) {
        this.context = builder.context;
        this.webView = builder.webView;
        this.callback = builder.callback;
        this.fullPage = builder.fullPage;
        this.savePath = builder.savePath;
    }

    /**
     * 开始截图，结果通过 PageCallback.showBitmap 返回，整页截图完成后还会回调 onFinish
     */
    public void start() {
        running = true;
        // Visible-area mode returns synchronously and calls only showBitmap, never onFinish.
        if (!fullPage) {
            try {
                callback.showBitmap(BitmapUtils.viewToBitmap(webView), true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                callback.onError(-1, e.toString());
            }
            return;
        }
        final View page = webView.getView();
        final int viewport = webView.getHeight();
        // A zero height means the view has not been laid out, so frame counts cannot be computed.
        if (viewport <= 0) {
            callback.onError(-1, "页面未显示");
            return;
        }
        // Content height times scale gives the page height in view pixels, and is never less than
        // one viewport.
        final int total = Math.max(viewport, (int) (webView.getContentHeight() * webView.getScale()));
        // Ceiling division. For viewport 1000 and total 2500, count is 3 and lastHeight is 500,
        // the new part the last frame adds.
        final int count = (total + viewport - 1) / viewport;
        final int lastHeight = total - (count - 1) * viewport;
        // Saved so the user's scroll position is restored after capture or failure.
        final int originalScrollY = page.getScrollY();
        captureFrame(page, 0, count, viewport, total, lastHeight, originalScrollY);
    }

    private void captureFrame(final View page, final int index, final int count, final int viewport, final int total,
                              final int lastHeight, final int originalScrollY) {
        // The offset is capped at total minus viewport so the last frame stays within the page. In
        // the example, offsets are 0, 1000 and 1500.
        page.scrollTo(0, Math.min(index * viewport, total - viewport));
        // Each frame waits FRAME_DELAY after scrolling so the page can redraw before it is drawn
        // to a bitmap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops here once release has run, so no frame is taken or callback fired
                // afterwards.
                if (!running) {
                    return;
                }
                try {
                    frames.add(BitmapUtils.viewToBitmap(webView));
                    if (index + 1 < count) {
                        // Frames are taken one after another through chained delayed posts, never
                        // in parallel.
                        captureFrame(page, index + 1, count, viewport, total, lastHeight, originalScrollY);
                        return;
                    }
                    page.scrollTo(0, originalScrollY);
                    // lastHeight is passed with total so the stitching can account for the overlap
                    // in the final frame.
                    Bitmap bitmap = BitmapUtils.concatBitmaps(frames, total, lastHeight);
                    if (!TextUtils.isEmpty(savePath)) {
                        BitmapUtils.saveBitmap(bitmap, savePath);
                    }
                    callback.showBitmap(bitmap, true);
                    callback.onFinish();
                } catch (RuntimeException e) {
                    page.scrollTo(0, originalScrollY);
                    callback.onError(-1, e.toString());
                }
            }
        }, FRAME_DELAY);
    }

    /**
     * 结束截图并释放截取的分屏图片（已返回的结果图不释放）
     */
    public void release() {
        // Clearing the flag and the queue together stops both queued and already-dispatched frame
        // runs.
        running = false;
        handler.removeCallbacksAndMessages(null);
        for (Bitmap frame : frames) {
            // Only the intermediate frames are recycled; the stitched bitmap passed to showBitmap
            // is the caller's.
            frame.recycle();
        }
        frames.clear();
    }

    public static class Builder {
        private Context context;
        private WebView webView;
        private PageCallback callback;
        private boolean fullPage;
        private String savePath;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setCallback(PageCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFullPage(boolean fullPage) {
            this.fullPage = fullPage;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public ScreenshotTask build() {
            return new ScreenshotTask(this);
        }
    }
}
