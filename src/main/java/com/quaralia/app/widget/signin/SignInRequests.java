/*
 * Builds the three sign-in calls. Each resolves the base URL, gets a SignInApi from
 * ApiServiceFactory, and wraps its arguments in a JSON object sent as the "params" form field.
 * Each returns null when the factory yields no API, which the two fetch methods in
 * SignInRepository check before sending.
 */
package com.quaralia.app.widget.signin;

import android.text.TextUtils;

import retrofit2.Call;

import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

public class SignInRequests {

    private static String resolveBaseUrl(String baseUrl) {
        // An empty base URL falls back to the session's business URL.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UserSession.getInstance().getBusinessRestUrl();
        }
        // Retrofit base URLs must end in "/", so "base" becomes "base/"; a null URL is passed on
        // as it is.
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    public static Call<ResponseBody> getDatetime(String baseUrl) {
        SignInApi signInApi = (SignInApi) ApiServiceFactory.request(resolveBaseUrl(baseUrl), SignInApi.class);
        if (signInApi == null) {
            return null;
        }

        // The time request sends an empty JSON object, "{}".
        JsonObject param = new JsonObject();

        return signInApi.getDatetime(param.toString());
    }

    public static Call<ResponseBody> getAttendRecords(String baseUrl, String dt) {
        SignInApi signInApi = (SignInApi) ApiServiceFactory.request(resolveBaseUrl(baseUrl), SignInApi.class);
        if (signInApi == null) {
            return null;
        }

        JsonObject param = new JsonObject();
        param.addProperty("dt", dt);
        return signInApi.getAttendRecords(param.toString());
    }

    public static Call<ResponseBody> uploadRecords(String baseUrl, String encryptedParams) {
        SignInApi signInApi = (SignInApi) ApiServiceFactory.request(resolveBaseUrl(baseUrl), SignInApi.class);
        if (signInApi == null) {
            return null;
        }

        JsonObject param = new JsonObject();
        param.addProperty("attendinfo", encryptedParams);
        return signInApi.insertAttendRecords(param.toString());
    }
}
