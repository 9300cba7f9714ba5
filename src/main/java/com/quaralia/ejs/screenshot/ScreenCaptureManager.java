/*
 * Captures a WebView with a ScreenshotTask and saves the result as a JPEG at saveDir/fileName. It
 * then adds the image to the media store, broadcasts a media scan and reports the file path
 * through the Callback. A single shared instance holds all state, so init must run before each
 * capture to set the view, paths, mode and callback. Mode "1" asks the task for a full-page
 * capture and shows a toast while it works; any other mode uses the task's default capture, and
 * mode "0" also briefly flashes a white overlay when saving.
 */
package com.quaralia.ejs.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.core.application.AppContext;
import com.quaralia.ejs.callback.PageCallbackAdapter;
import com.quaralia.ejs.callback.PageCallback;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.screenshot.util.ScreenshotTask;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ScreenCaptureManager {
    /**
     * One instance serves every caller, so each init overwrites the fields used by any capture
     * still in progress.
     */
    private static ScreenCaptureManager instance;
    private WebView webView;
    private Context context;
    private String saveDir = "";
    private Bitmap screenshot;
    private ScreenshotTask task = null;
    private Callback callback;
    private Activity activity;
    private String mode;
    private String fileName;


    public static ScreenCaptureManager getInstance() {
        if (instance == null) {
            synchronized (ScreenCaptureManager.class) {
                if (instance == null) {
                    instance = new ScreenCaptureManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so the call can be chained straight into capture().
     */
    public ScreenCaptureManager init(WebView webView, String saveDir, String mode, String fileName, Context context, Callback callback) {
        this.context = context;
        this.mode = mode;
        this.webView = webView;
        this.callback = callback;
        this.saveDir = saveDir;
        this.fileName = fileName;
        // The overlay in addMask is attached to this current activity, not to the context passed
        // in.
        this.activity = AppContext.getInstance().getCurrentActivity();
        return this;
    }

    /**
     * Lays a full-size white layer over the activity's content and removes it from its parent 300
     * ms later, which gives a brief white flash.
     */
    private void addMask() {
        final RelativeLayout ll = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ll.setLayoutParams(params);
        ll.setBackgroundColor(Color.WHITE);
        activity.addContentView(ll, params);
        final ViewGroup vg = (ViewGroup) ll.getParent();
        vg.postDelayed(new Runnable() {
            @Override
            public void run() {
                vg.removeView(ll);
            }
        }, 300);
    }

    private void saveScreenshot() {
        // Uses equals on mode directly, so mode must be non-null by the time a bitmap arrives.
        if (mode.equals("0")) {
            addMask();
        }
        File file = new File(saveDir, fileName);

        // With no bitmap, nothing is written and the callback is not called.
        if (screenshot != null) {
            try {
                // Paints the capture over a white background first, so transparent pixels come out
                // white in the JPEG, which has no alpha.
                Bitmap bit = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), Bitmap.Config
                        .ARGB_8888);
                Canvas canvas = new Canvas(bit);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(this.screenshot, 0, 0, null);
                OutputStream outputStream = new FileOutputStream(file);
                bit.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                try {
                    // A missing file during the gallery insert is only logged. Any other exception
                    // in the insert or the scan broadcast reports a failure, and execution still
                    // continues to the success report below.
                    try {
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), file
                                .getAbsolutePath(), fileName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    callback.applyFail("创建失败");
                }
            } catch (IOException e) {
                // A write failure reports a failure and returns before any success report.
                callback.applyFail("创建失败");
                return;
            }
            // From here saveDir holds the full file path, which is sent back as picPath. A later
            // capture therefore needs a fresh init to restore the directory.
            saveDir = file.getAbsolutePath();
            if (callback != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("picPath", saveDir);

                callback.applySuccess(map);
            }
        }
    }

    public void capture() {
        // TextUtils.equals treats a null mode as not "1", so it takes this default branch.
        if (!TextUtils.equals(mode, "1")) {
            task = new ScreenshotTask.Builder(context)
                    .setWebView(webView)
                    .setCallback(new PageCallbackAdapter() {
                        @Override
                        public void showBitmap(Bitmap bitmap, boolean isComplete) {
                            screenshot = bitmap;
                            saveScreenshot();
                            // Reads the task field, which is assigned before start is called.
                            task.release();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.applyFail("截图失败");
                            }
                            task.release();
                        }
                    })
                    .build();
        } else {
            ToastUtil.show(context, "正在处理，请稍等...");
            // The task gets the same target path that saveScreenshot later writes to again.
            task = new ScreenshotTask.Builder(context)
                    .setWebView(webView)
                    .setFullPage(true)
                    .setSavePath(new File(saveDir, fileName).getAbsolutePath())
                    .setCallback(new PageCallback() {
                        @Override
                        public void showBitmap(Bitmap bitmap, boolean isComplete) {
                            screenshot = bitmap;
                            task.release();
                            saveScreenshot();

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.applyFail("截图失败");
                            }
                            task.release();
                        }

                        @Override
                        public void onFinish() {

                        }
                    })
                    .build();
        }
        // Both branches assign task, so start always runs.
        if (task != null) {
            task.start();
        }

    }
}
