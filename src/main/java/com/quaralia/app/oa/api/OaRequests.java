/*
 * Builds unexecuted Retrofit calls for OaApi. Each method creates the service against a base URL,
 * packs its arguments into a JsonObject, and sends that object's string form as the params field.
 * Callers get back a Call, or null when the service could not be created, and must execute or
 * enqueue it themselves.
 */
package com.quaralia.app.oa.api;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class OaRequests {
    /**
     * Appends a trailing slash because Retrofit base URLs must end in one; a null platform URL is
     * returned unchanged.
     */
    public static String getBaseUrl() {
        String baseUrl = UserSession.getInstance().getPlatformUrl();
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    // 获取移动版本信息
    public static Call<ResponseBody> fetchVersion(Context context) {
        // Only the first five characters of the oa_version resource are sent as appversion.
        String appVersion = context.getString(R.string.oa_version).substring(0, 5);
        OaApi api = (OaApi) ApiServiceFactory.request(getBaseUrl(), OaApi.class);
        if (api == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("appversion", appVersion);
        return api.getVersion(json.toString());
    }

    // ios上报deviceNum
    public static Call<ResponseBody> registerDevice(Context context, String deviceNum) {
        // Device reporting goes to the configured message-rest-url, not to the platform URL used
        // by fetchVersion.
        OaApi api = (OaApi) ApiServiceFactory.request(ConfigStore.getConfigValue("message-rest-url"), OaApi.class);
        if (api == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("username", UserSession.getInstance().getUserInfo().optString("displayname"));
        json.addProperty("channelid", ConfigStore.getConfigValue("message-channel-id"));
        json.addProperty("devicenumber", deviceNum);
        return api.updateIosDeviceNum(json.toString());
    }
}
