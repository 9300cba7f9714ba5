/*
 * Builds unexecuted Retrofit calls for the SSO token, cancel-authorization and one-time-password
 * endpoints. Each builder resolves the base URL from an OAuth configuration, gets an SsoApi
 * service from ApiServiceFactory and assembles the form fields. When security is enabled, it
 * replaces those fields with a single "params" field. Builders return null when the config or
 * service is unavailable, so callers must check before executing.
 */
package com.quaralia.sso.api;

import android.text.TextUtils;

import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.sso.auth.SsoAuthManager;
import com.quaralia.sso.bean.SsoConfigBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

public class SsoRequestBuilder {

    /**
     * Reads the config held by the SsoAuthManager singleton, which creates that singleton on first
     * use.
     */
    private static String getRestUrl() {
        return buildRestUrl(SsoAuthManager.getInstance().getConfig());
    }

    /**
     * A null config yields "" and an empty URL stays empty. Otherwise a trailing slash is added so
     * relative paths such as "oauth2/token" resolve under the configured path: "a/b" becomes
     * "a/b/".
     */
    private static String buildRestUrl(SsoConfigBean config) {
        String url = "";
        if (config != null) {
            url = config.oauthresturl;
            if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                url += "/";
            }
        }
        return url;
    }

    /**
     * Password-grant token request, built on the service from requestWithoutAuth.
     */
    public static Call<ResponseBody> buildPasswordTokenRequest(SsoConfigBean config, String loginId, String password, Map<String, String> extraParams) {
        if (config == null) {
            return null;
        }
        SsoApi ssoService = ApiServiceFactory.requestWithoutAuth(buildRestUrl(config), SsoApi.class);
        if (ssoService == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        map.put("client_id", config.oauthclientid);
        map.put("client_secret", config.oauthclientsecret);
        map.put("scope", config.oauthscope);

        map.put("grant_type", "password");
        map.put("username", loginId);
        map.put("password", password);
        map.put("platform", "mobile");
        // putAll runs after the defaults, so a duplicate key in extraParams replaces the built-in
        // value; a "platform" entry, for example, overrides "mobile".
        if (extraParams != null && !extraParams.isEmpty()) {
            map.putAll(extraParams);
        }

        Map<String, String> params = new HashMap<>();
        // With security on, the whole field map is serialized to JSON and encrypted with the
        // session's security parameter. Only that ciphertext is sent, as "params". Otherwise the
        // fields are sent one by one.
        if (isSecurityEnabled()) {
            String enParams = SecurityUtil.encrypt(new Gson().toJson(map), UserSession.getInstance().getSecurityParam());
            params.put("params", enParams);
        } else {
            params.putAll(map);
        }

        return ssoService.requestToken(params);
    }

    /**
     * Refresh-token request built on ApiServiceFactory.request. It reads the refresh token from
     * the token stored in UserSession; optString gives "" when the key is absent.
     */
    public static Call<ResponseBody> buildRefreshTokenRequest(SsoConfigBean config, Map<String, String> extraParams) {
        if (config == null) {
            return null;
        }
        SsoApi ssoService = ApiServiceFactory.request(buildRestUrl(config), SsoApi.class);
        if (ssoService == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        map.put("client_id", config.oauthclientid);
        map.put("client_secret", config.oauthclientsecret);

        JSONObject obj = UserSession.getInstance().getUserToken();
        map.put("refresh_token", obj.optString("refresh_token"));
        map.put("grant_type", "refresh_token");
        if (extraParams != null && !extraParams.isEmpty()) {
            map.putAll(extraParams);
        }

        Map<String, String> params = new HashMap<>();
        if (isSecurityEnabled()) {
            String enParams = SecurityUtil.encrypt(new Gson().toJson(map), UserSession.getInstance().getSecurityParam());
            params.put("params", enParams);
        } else {
            params.putAll(map);
        }

        return ssoService.requestToken(params);
    }

    /**
     * Revokes the current access token taken from UserSession.
     */
    public static Call<ResponseBody> buildCancelAuthorizeRequest(SsoConfigBean config) {
        if (config == null) {
            return null;
        }
        SsoApi ssoService = ApiServiceFactory.request(buildRestUrl(config), SsoApi.class);
        if (ssoService == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        JSONObject obj = UserSession.getInstance().getUserToken();
        map.put("access_token", obj.optString("access_token"));

        Map<String, String> params = new HashMap<>();
        // Unlike the token requests, the secured form here is plain JSON with no encryption.
        if (isSecurityEnabled()) {
            String enParams = new Gson().toJson(map);
            params.put("params", enParams);
        } else {
            params.putAll(map);
        }

        return ssoService.cancelAuthorize(params);
    }

    /**
     * Takes its config from the singleton and has no null-config check, so a missing config passes
     * an empty base URL to the factory. It posts an empty form.
     */
    public static Call<ResponseBody> buildOneTimePasswordRequest() {
        SsoApi ssoService = ApiServiceFactory.request(getRestUrl(), SsoApi.class);
        if (ssoService == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        return ssoService.getOneTimePassword(map);
    }

    /**
     * Reads VERSION_NAME from the core BuildConfig by reflection. A compareVersion result of 0 or
     * more sends the decision to the session flag: "7.3.8" consults the flag, while "7.3.7" always
     * returns false.
     */
    private static boolean isSecurityEnabled() {
        String version = ReflectUtil.getField("com.quaralia.core.BuildConfig", "VERSION_NAME").toString();
        if (ParseUtil.compareVersion(version, "7.3.8") >= 0) {
            return UserSession.getInstance().getSecurityParam().isSecurityEnable();
        } else {
            return false;
        }
    }

}
