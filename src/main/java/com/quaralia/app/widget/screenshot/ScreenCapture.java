/*
 * Keeps one shared screenshot session that configure sets up and startCapture runs, with the
 * shared fields (mode, context, activity, window, web view, callback) carrying state between them.
 * Mode "0" captures the visible web view, flashes the screen white and saves; any other mode takes
 * a long capture behind a modal progress dialog. A saved bitmap is flattened onto white, written
 * as a JPEG to a gallery folder, handed to the media store and reported as JSON with status under
 * key "a" and message under key "b".
 */
package com.quaralia.app.widget.screenshot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.app.widget.screenshot.capture.ScreenshotCapture;
import com.quaralia.app.widget.screenshot.callback.ScreenshotListener;
import com.quaralia.app.widget.screenshot.callback.ScreenshotListenerAdapter;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 截屏工具
 * longShot：	true 长截屏 false 仅截屏
 */
public class ScreenCapture {
	/**
	 * mode "0" 为当前屏幕截屏，其他为长截屏
	 */
	private String mode;
	private String filePath = "";
	private static ScreenCapture instance;
	private boolean longShot = false;
	private boolean saved = false;
	private Context context;
	private Activity activity;
	private Window window;
	private EJSWebView webView;
	/**
	 * Set by a capture listener just before saveScreenshot runs; saveScreenshot does nothing, and
	 * reports nothing, while it is null.
	 */
	private Bitmap capturedBitmap;
	private ScreenshotCapture capture = null;
	private ResponseCallback<JsonObject> callback;
	private ProgressDialog progressDialog = null;

	/**
	 * Creates the single instance lazily with a double check so only the first caller constructs
	 * it. Every caller shares the same fields, so a new configure call replaces the state of any
	 * capture still running.
	 */
	public static ScreenCapture getInstance() {
		if (instance == null) {
			synchronized (ScreenCapture.class) {
				if (instance == null) {
					instance = new ScreenCapture();
				}
			}
		}
		return instance;
	}

	/**
	 * @param isLongShot         是否是长截屏
	 * @param mode               "0" 为当前屏幕截屏，其他为长截屏
	 * @param context
	 * @param callback           返回值
	 * @return
	 */
	public ScreenCapture configure(boolean isLongShot, String mode, Context context,
			ResponseCallback<JsonObject> callback) {
		// configure must run before startCapture or saveScreenshot, as both call equals on mode.
		// Resetting saved stops a result from an earlier run leaking into this one.
		saved = false;
		this.longShot = isLongShot;
		this.context = context;
		this.mode = mode;
		this.activity = AppContext.getInstance().getCurrentActivity();
		this.window = activity.getWindow();
		this.webView = (EJSWebView) window.getDecorView().findViewById(R.id.wv);
		this.callback = callback;
		return this;
	}

	/**
	 * 如果不是长截屏，屏幕会有个闪烁的效果
	 */
	private void showFlash() {
		final RelativeLayout view = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		view.setBackgroundColor(Color.WHITE);
		// A full-screen white layer is laid over the content and removed 300 ms later, which gives
		// the short flash.
		activity.addContentView(view, params);
		final ViewGroup parent = (ViewGroup) view.getParent();
		parent.postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.removeView(view);
			}
		}, 300);
	}

	/**
	 * 将Bitmap 存储到指定路径
	 */
	public void saveScreenshot() {
		if (mode.equals("0")) {
			showFlash();
		}
		// DCIM/Camera on external storage is tried first; only when that folder is missing and
		// cannot be made does it fall back to a screenshot folder named after the app, with a
		// toast if that fails too.
		String cameraPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
				+ File.separator + "Camera" + File.separator;
		File file = new File(cameraPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				String folder = Environment.getExternalStorageDirectory().getPath() + "/" + ClipboardUtil.getAppName(
						AppContext.getInstance()) + "/screenshot/";
				file = new File(folder);
				if (!file.exists()) {
					if (!file.mkdirs()) {
						ToastUtil.show(context, context.getString(R.string.file_create_fail));
					}
				}
			}
		}
		// The file name is fixed, so each save overwrites the previous screenshot in the same
		// folder.
		file = new File(file, "epointoa.jpg");
		if (capturedBitmap != null) {
			try {
				// JPEG keeps no alpha, so the capture is drawn onto an opaque white ARGB_8888
				// bitmap first and transparent areas come out white.
				Bitmap newBitmap = Bitmap.createBitmap(capturedBitmap.getWidth(), capturedBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(capturedBitmap, 0, 0, null);
				OutputStream stream = new FileOutputStream(file);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.close();
				// saved turns true once the file is written and closed; a failure in the media
				// store insert or the scan broadcast below only shows a toast and leaves it true.
				saved = true;
				try {
					try {
						MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
								"epointoa.jpg", null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// 保存图片通知更新
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(file));
					context.sendBroadcast(intent);
				} catch (Exception e) {
					ToastUtil.show(context, context.getString(R.string.file_create_fail));
				}
			} catch (IOException e) {
				ToastUtil.show(context, context.getString(R.string.file_create_fail));
			}
			filePath = file.getAbsolutePath();
			// The result is posted 300 ms later on the decor view, the same delay as the flash.
			window.getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						ScreenshotResult screenshotResult = new ScreenshotResult();
						if (saved) {
							screenshotResult.status = "1";
							screenshotResult.message = "保存成功!";
						} else {
							screenshotResult.status = "0";
							screenshotResult.message = "保存失败!";
						}
						JsonObject responseJson = (JsonObject) new Gson().toJsonTree(screenshotResult,
								ScreenshotResult.class);
						callback.onResponse(responseJson);
					}
				}
			}, 300);
		}
	}

	class ScreenshotResult {
		@SerializedName("a")
		public String status = "";
		@SerializedName("b")
		public String message = "";
	}

	/**
	 * Shared end path for a long capture that is cancelled or fails: releases the capture, closes
	 * the progress dialog and reports status "0" with the given message.
	 */
	private void finishLongShotFailed(String message) {
		if (capture != null) {
			capture.release();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (callback != null) {
			ScreenshotResult screenshotResult = new ScreenshotResult();
			screenshotResult.status = "0";
			screenshotResult.message = message;
			callback.onResponse((JsonObject) new Gson().toJsonTree(screenshotResult, ScreenshotResult.class));
		}
	}

	/**
	 * 启动截屏
	 */
	public void startCapture() {
		// Only mode "0" gets the plain capture; any other value, an empty string included, runs
		// the long capture with a cache file in the app cache directory.
		if (mode.equals("0")) {
			capture = new ScreenshotCapture.Builder(context).setWebView(webView)
					.setListener(new ScreenshotListenerAdapter() {
						@Override
						public void onSaved(Bitmap bitmap, boolean fullScreen) {
							capturedBitmap = bitmap;
							saveScreenshot();
							capture.release();
						}
					}).build();
		} else {
			capture = new ScreenshotCapture.Builder(context).setWebView(webView).setLongShot(true).setCachePath(
					new File(context.getCacheDir(), "screenCache.jpg").getAbsolutePath()).setListener(
					new ScreenshotListener() {
						@Override
						public void onSaved(Bitmap bitmap, boolean fullScreen) {
							capturedBitmap = bitmap;
							capture.release();
							progressDialog.dismiss();
							saveScreenshot();
						}

						@Override
						public void onCancel() {
							finishLongShotFailed("保存失败!");
						}

						@Override
						public void onError(int errno, String msg) {
							finishLongShotFailed(msg != null ? msg : "保存失败!");
						}
					}).build();
			// The dialog is built after the capture and shown before start, and cannot be
			// cancelled, so the user waits until onSaved, onCancel or onError closes it.
			progressDialog = new ProgressDialog(activity, R.style.AlertDialogCustom);
			progressDialog.setMessage("正在截图，请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		if (capture != null) {
			capture.start();
		}
	}

}
