/*
 * Dispatches plugin calls on the method parameter. savePhotosAlbum and screenCaptureToShare both
 * configure the shared ScreenCapture and start it, while share reads sharing fields and logs. Both
 * capture paths pass islong as the capture mode, so "0" gives a normal capture and any other value
 * a long one, whichever method was called; the only difference between them is the isLongShot
 * flag.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.util.Log;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

public class ScreenCaptureShareAction extends PluginAction {
	private Context context;

	/**
	 * 
	 * @Title invoke
	 * @Description invoke
	 * @param context    applicaiton context
	 * @param param      param
	 * @param callback   回调
	 * @return void 返回类型
	 */
	@Override
	public void invoke(Context context, Map<String, String> param, final ResponseCallback<JsonObject> callback) {
		this.context = context;
		if (checkNotNull(param, callback)) {
			String method = param.get("method");
			// method must be non-null here, as a switch on a null String throws; any other method
			// value falls through and the callback is not called.
			switch (method) {
			case "savePhotosAlbum":
				captureScreenToShare(param, callback);
				break;
			case "screenCaptureToShare":
				captureLongScreenToShare(param, callback);
				break;
			case "share":
				shareContent(param, callback);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 读取分享参数
	 *
	 * @param param
	 * @param callback
	 */
	private void shareContent(Map<String, String> param, final ResponseCallback<JsonObject> callback) {
		Log.e("ScreenCaptureToShareAct", "share: ");
		// 分享内容
		String title = param.get("title");// 内容题目
		String content = param.get("content");// 内容主体
		String url = param.get("url");
		String img = param.get("img");
	}

	/**
	 * 根据参数长截屏或者截屏
	 *
	 * @param param
	 * @param callback
	 */
	private void captureLongScreenToShare(Map<String, String> param, final ResponseCallback<JsonObject> callback) {
		Log.e("ScreenCaptureToShareAct", "screenCaptureToShare: ");
		String isLong = param.get("islong");
		// longheight must parse as an int or NumberFormatException is thrown before any capture
		// starts; the parsed value is only logged.
		int longHeight = Integer.parseInt(param.get("longheight"));
		Log.e("ScreenCaptureToShareAct", "screenCaptureToShare: isLong =" + isLong + "longHeight =" + longHeight);
		// The callback goes on to ScreenCapture, which answers it after saving or when a long
		// capture fails.
		ScreenCapture.getInstance().configure(true, isLong, context, callback).startCapture();
	}

	/**
	 * @Title capture image
	 * @Description 截屏并保存到相册
	 * @param param      param
	 * @param callback
	 */
	private void captureScreenToShare(Map<String, String> param, final ResponseCallback<JsonObject> callback) {
		String isLong = param.get("islong");
		int longHeight = Integer.parseInt(param.get("longheight"));
		Log.e("ScreenCaptureToShareAct", "screenCaptureToShare: isLong =" + isLong + "longHeight =" + longHeight);
		ScreenCapture.getInstance().configure(false, isLong, context, callback).startCapture();
	}

}
