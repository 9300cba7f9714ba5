/*
 * Answers a plugin call by building a plaintext from the current local year, month, day and hour
 * interleaved with two slices of a fixed token, then asking the sm.provider.operation provider to
 * hash it with SM3. The provider's success or failure is passed straight back to the caller's
 * callback, so the caller receives whatever JSON that provider returns.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckCodeAction extends PluginAction {
	private Context context;

	@Override
	public void invoke(Context context, Map<String, String> param, final ResponseCallback<JsonObject> callback) {
		this.context = context;
		if (checkNotNull(param, callback)) {
			String method = param.get("method");
			// Runs the stamp request for any method value once checkNotNull passes.
			requestEncryptedStamp(callback);
		}
	}

	/**
	 * SM3算法验证签名
	 *
	 * @param callback
	 */
	public void requestEncryptedStamp(final ResponseCallback<JsonObject> callback) {
		String token = "CHECK_CODE_SECRET_PLACEHOLDER_0000000000000";
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentYear = yearFormat.format(currentDate);
		String currentMonth = monthFormat.format(currentDate);
		String currentDay = dayFormat.format(currentDate);
		String currentHour = hourFormat.format(currentDate);
		// The layout is the four-digit year, token chars 0 to 15, then month and day (two
		// zero-padded digits each), then token chars 17 to 31, then the hour 00 to 23. The char at
		// index 16 is skipped, and the token must be at least 32 chars long or substring throws.
		// Because the hour is part of it, the plaintext, and so the hash, changes every hour of
		// the device clock.
		String currentDate_ = currentYear + token.substring(0, 16) + currentMonth + currentDay + token.substring(17, 32)
				+ currentHour;
		Map<String, String> map = new HashMap<>();
		map.put("method", "encryptSM3");
		map.put("plaintext", currentDate_);
		PluginRegistry.getInstance().invokeByPath(context, "sm.provider.operation", map,
				new ResponseCallback<JsonObject>() {
					@Override
					public void onResponse(JsonObject jsonObject) {
						forwardResponse(jsonObject);
					}

					public void forwardResponse(JsonObject jsonObject) {
						callback.onResponse(jsonObject);
					}

					@Override
					public void onFailure(int statusCode, @Nullable String responseString,
							@Nullable JsonObject errorResponse) {
						callback.onFailure(statusCode, responseString, errorResponse);
					}
				});
	}
}
