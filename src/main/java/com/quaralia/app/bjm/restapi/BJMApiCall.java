/*
 * Builds Retrofit calls for the two bidding endpoints. getBaseUrl chooses the address, and each
 * call method creates the service from it and encodes its arguments as a JSON string. Each method
 * returns null when the factory gives no service, and the returned Call has not been executed yet.
 */
package com.quaralia.app.bjm.restapi;

import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 开标业务请求
 */
public class BJMApiCall {

    /**
     * 业务接口地址（中间平台配置），未配置时用中间平台地址
     */
    public static String getBaseUrl() {
        // The configured business address is used first; the session's platform address is the
        // fallback when the configured one is empty.
        String baseUrl = ConfigStore.getConfigValue("business-rest-url");
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UserSession.getInstance().getPlatformUrl();
        }
        // Retrofit resolves relative paths such as "getcameralist" correctly only against a base
        // URL ending in "/", so "…/rest" becomes "…/rest/".
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    /**
     * 获取证书登录的标证通拉起参数（登录前调用，不带授权）
     */
    public static Call<ResponseBody> createCertLoginQrCode() {
        // Built without authorization because this call runs before login; the params field is an
        // empty JSON object, "{}".
        BJMApi api = ApiServiceFactory.requestWithoutAuth(getBaseUrl(), BJMApi.class);
        if (api == null) {
            return null;
        }
        return api.createCertLoginQrCode(new JsonObject().toString());
    }

    /**
     * 获取标段的摄像头列表
     */
    public static Call<ResponseBody> getcameralist(String biaoduanguid) {
        // Uses the authorized factory; params is a JSON object of the form {"biaoduanguid":
        // "<guid>"}.
        BJMApi api = ApiServiceFactory.request(getBaseUrl(), BJMApi.class);
        if (api == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("biaoduanguid", biaoduanguid);
        return api.getcameralist(json.toString());
    }
}
