/*
 * Keeps one process-wide PushManager that stores a push token in config and registers it with the
 * server. getToken() returns the stored token, or creates one from the device id plus the android
 * suffix and saves it. register() sends that token and clears the last-register marker if the
 * request fails. unregister() deletes the token only when it ends with the android suffix, and
 * clears the marker in every case. register() does nothing until with() has set the context.
 */
package com.quaralia.app.push;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.device.ActivityUtil;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 本机推送通道：设备推送号的登记与注销。
 * 推送号存于配置 pushTokenHw，以 ";android" 结尾的是应用自己的通道（华为通道为 ";huawei"）。
 */
public class PushManager {

    private static PushManager instance;

    private Context context;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public PushManager with(Context context) {
        // Keeps the application context, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * 本机推送号，没有厂商推送号时用本机设备号
     */
    public String getToken() {
        String token = ConfigStore.getConfigValue(OaConstants.pushTokenHwKey);
        // An empty or missing token is replaced and saved, so later calls return the same value.
        if (TextUtils.isEmpty(token)) {
            token = ActivityUtil.getDeviceId(context) + OaConstants.androidSuffix;
            ConfigStore.setConfigValue(OaConstants.pushTokenHwKey, token);
        }
        return token;
    }

    /**
     * 向平台登记本机推送号（归属当前登录用户）
     */
    public void register(String userGuid) {
        if (context == null || TextUtils.isEmpty(userGuid)) {
            return;
        }
        // When no call is built, nothing is sent and the marker is left as it is.
        Call<ResponseBody> call = OaRequests.registerDevice(context, getToken());
        if (call != null) {
            new SimpleRequest(call, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                    // 下次进入主界面时重新登记
                    ConfigStore.removeConfigValue(OaConstants.lastPushRegisterKey);
                }
            }).call();
        }
    }

    /**
     * 注销用户的推送：丢弃本机推送号，下个用户登录后重新登记
     */
    public void unregister(String userGuid) {
        // Only a token ending in the android suffix, the kind getToken() creates, is discarded; a
        // token with another suffix is kept.
        if (ConfigStore.getConfigValue(OaConstants.pushTokenHwKey).endsWith(OaConstants.androidSuffix)) {
            ConfigStore.removeConfigValue(OaConstants.pushTokenHwKey);
        }
        ConfigStore.removeConfigValue(OaConstants.lastPushRegisterKey);
    }
}
