/*
 * Watches the phone's call state. When a call rings, it looks up the caller in the contact plugin
 * and starts PhoneService with the contact's name and department. When the line goes idle, it
 * starts PhoneService again with phoneState 0. register is the entry point: it drops any listener
 * registered earlier and registers a new one only if the coming-call setting is "1" and phone
 * permission is granted. Calling it after either of those changes therefore keeps at most one
 * listener attached.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.service.PhoneService;
import com.quaralia.core.config.AppSettings;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PhoneNumberUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallStateListener extends PhoneStateListener {
	/**
	 * The one listener attached to TelephonyManager. register unregisters it before replacing it;
	 * otherwise two listeners would both start the service on each call.
	 */
	private static CallStateListener registered;
	private Context context;

	/**
	 * 来电显示打开且有电话权限时监听来电状态，关闭时停止监听
	 */
	public static void register(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (registered != null) {
			manager.listen(registered, PhoneStateListener.LISTEN_NONE);
			registered = null;
		}
		if ("1".equals(ConfigStore.getConfigValue(AppSettings.getComingCallKey()))
				&& PermissionUtil.hasPermissions(context, PermissionUtil.PERMISSIONS_PHONE)) {
			// The application context is stored, so the static listener does not keep an activity
			// alive.
			registered = new CallStateListener(context.getApplicationContext());
			manager.listen(registered, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public CallStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		try {
			if (PhoneNumberUtil.isValidNumber(incomingNumber)) {
				//来电话
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Numbers shorter than 11 characters get no lookup, so a short extension rings
					// without any popup.
					if (TextUtils.isEmpty(incomingNumber) || incomingNumber.length() < 11) {
						return;
					}
					Map<String, String> params = new HashMap<>();
					params.put("method", "searchContactsWithKeyword");
					params.put("keyword", incomingNumber);
					params.put("currentpageindex", "1");
					params.put("pagesize", "1");
					// Only the first match is requested (page 1, size 1). Lookup failures are
					// ignored, and no popup appears.
					PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
						@Override
						public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject ext) {
							
						}

						@Override
						public void onResponse(JsonObject result) {
							handleResponse(result);
						}

						public void handleResponse(JsonObject result) {
							Gson gson = new Gson();
							List<Map<String, String>> modelList = gson.fromJson(result.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
							}.getType());
							String name = "";
							if (modelList != null && !modelList.isEmpty()) {
								name = modelList.get(0).get("displayname") + "\n" + modelList.get(0).get("ouname");
							}
							// name stays empty only when infolist is missing or empty, because any
							// found entry yields at least the newline separator.
							if (!TextUtils.isEmpty(name)) {
								Intent intent = new Intent(context, PhoneService.class);
								intent.putExtra("info", name);
								intent.putExtra("phoneState", 1);
								context.startService(intent);
							}
						}
					});
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					Intent intent11 = new Intent(context, PhoneService.class);
					intent11.putExtra("phoneState", 0);
					context.startService(intent11);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
