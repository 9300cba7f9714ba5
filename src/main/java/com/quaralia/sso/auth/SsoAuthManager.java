/*
 * A singleton that runs the OAuth token lifecycle. The constructor loads the client config and any
 * persisted token from ConfigStore. Login, refresh, one-time-password and logout calls are built
 * through SsoRequestBuilder. A successful token is stored in memory, in UserSession and in
 * ConfigStore, together with the client time it was obtained; isTokenExpired compares that time
 * against expires_in. Login and refresh share the requesting flag, so a second token request while
 * one is running fails at once with code 1001. Refresh network failures are retried, and a 401
 * during a refresh can show a relogin dialog.
 */
package com.quaralia.sso.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.sso.R;
import com.quaralia.sso.api.SsoRequestBuilder;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoAuthManager {

    /**
     * Created lazily by getInstance.
     */
    private static SsoAuthManager instance;

    private SsoConfigBean config;

    /**
     * Merged into every login and refresh form, replacing built-in fields that share a key.
     */
    private Map<String, String> extraParams;

    /**
     * Set to true only once a token call is actually sent, and cleared at the start of both
     * response paths.
     */
    private boolean requesting = false;
    /**
     * Retries left for refresh network failures. It is decremented per retry and reset to 3 only
     * when exhausted or offline, never on success, so a later refresh starts with whatever count
     * remains.
     */
    private int retryCount = 3;
    /**
     * Written only by refreshToken, yet it is read on every token response, so a value left by an
     * earlier refresh also governs how a later login treats a 401.
     */
    private boolean refreshOnUnauthorized = false;
    /**
     * Keeps repeated 401s from stacking expiry dialogs; it is cleared when the user confirms.
     */
    private boolean loginDialogShown = false;
    /**
     * Callback of the most recent accepted login or refresh, used by handleUnauthorized.
     */
    private ResponseCallback<JsonObject> pendingCallback;
    /**
     * Milliseconds since the epoch as a decimal string; "" makes isTokenExpired return false.
     */
    private String tokenTime = "";
    private TokenBean token;

    /**
     * The config comes from four ConfigStore keys. A persisted token is parsed first as
     * JSONObject, so malformed JSON is logged and skipped, leaving token null and the session
     * token unset.
     */
    private SsoAuthManager() {
        SsoConfigBean config = new SsoConfigBean();
        config.oauthresturl = ConfigStore.getConfigValue("oauth-rest-url");
        config.oauthclientid = ConfigStore.getConfigValue("oauth-client-id");
        config.oauthclientsecret = ConfigStore.getConfigValue("oauth-client-secret");
        config.oauthscope = ConfigStore.getConfigValue("oauth-client-scope");
        setConfig(config);
        tokenTime = ConfigStore.getConfigValue("key_userGetTokenTime");
        String token = ConfigStore.getConfigValue("key_userToken");
        if (!TextUtils.isEmpty(token)) {
            try {
                JSONObject json = new JSONObject(token);
                UserSession.getInstance().setUserToken(json);
                this.token = new Gson().fromJson(token, TokenBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SsoAuthManager getInstance() {
        if (instance == null) {
            synchronized (SsoAuthManager.class) {
                if (instance == null) {
                    instance = new SsoAuthManager();
                }
            }
        }
        return instance;
    }

    public void setConfig(SsoConfigBean config) {
        this.config = config;
    }

    public SsoConfigBean getConfig() {
        return config;
    }

    public void setExtraParams(Map<String, String> params) {
        this.extraParams = params;
    }

    /**
     * With loginType "0" the password is sent as given. With "2" it is encrypted by the SM2 plugin
     * asynchronously before the request is built. Any other value, null included, uses
     * EncryptUtil. An empty loginId falls back to "loginid" from the session user info.
     */
    public void login(Context context, String loginId, String pwd, String loginType, ResponseCallback<JsonObject> callback) {
        if (rejectIfBusy(callback)) {
            return;
        }
        pendingCallback = callback;

        if (TextUtils.isEmpty(loginId)) {
            JSONObject loginInfo = UserSession.getInstance().getUserInfo();
            loginId = loginInfo.optString("loginid");
        }
        if (TextUtils.equals("0", loginType)) {
            Call<ResponseBody> mCallback = SsoRequestBuilder.buildPasswordTokenRequest(config, loginId, pwd, extraParams);
            requestToken(context, mCallback, false, callback);
        } else if (TextUtils.equals("2", loginType)) {
            Map<String, String> smParams = new HashMap<>();
            smParams.put("method", "encryptSM2");
            smParams.put("plaintext", pwd);
            final String account = loginId;
            PluginRegistry.getInstance().invokeByPath(context, "sm.provider.operation", smParams, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleEncryptResult((JsonObject) response);
                }

                public void handleEncryptResult(JsonObject response) {
                    // The plugin response must carry the encrypted password as a string under
                    // "result".
                    String password = response.get("result").getAsString();
                    Call<ResponseBody> mCallback = SsoRequestBuilder.buildPasswordTokenRequest(config, account, password, extraParams);
                    requestToken(context, mCallback, false, callback);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorObj) {
                    // A plugin failure is reported with code 0 and a fixed message, and no request
                    // is sent.
                    if (callback != null) {
                        callback.onFailure(0, "密码加密失败", null);
                    }
                }
            });
        } else {
            pwd = EncryptUtil.encrypt(pwd);
            Call<ResponseBody> call = SsoRequestBuilder.buildPasswordTokenRequest(config, loginId, pwd, extraParams);
            requestToken(context, call, false, callback);
        }
    }

    /**
     * Passes retry=true, so network failures go through the retry path in requestToken.
     */
    public void refreshToken(Context context, boolean refreshOnUnauthorized, ResponseCallback callback) {
        if (rejectIfBusy(callback)) {
            return;
        }
        pendingCallback = callback;
        this.refreshOnUnauthorized = refreshOnUnauthorized;
        Call<ResponseBody> call = SsoRequestBuilder.buildRefreshTokenRequest(config, extraParams);
        requestToken(context, call, true, callback);
    }

    /**
     * When the token is not yet expired, the callback gets onResponse(null) without any request,
     * so callers must treat a null response as "still valid".
     */
    public void refreshIfExpired(Context context, boolean refreshOnUnauthorized, ResponseCallback callback) {
        if (isTokenExpired()) {
            refreshToken(context, refreshOnUnauthorized, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    /**
     * A null call, when no service could be built, is reported as failure code -1.
     */
    public void getOneTimePassword(Context context, ResponseCallback callback) {
        Call<ResponseBody> call = SsoRequestBuilder.buildOneTimePasswordRequest();
        if (call != null) {
            new SimpleRequest(context, call, callback).setAutoRefreshToken(false).call();
        } else {
            if (callback != null) {
                callback.onFailure(-1, null, null);
            }
        }
    }

    /**
     * Only revokes the access token on the server; the token kept here and in ConfigStore is left
     * as it is.
     */
    public void logout(Context context, ResponseCallback callback) {
        new SimpleRequest(context, SsoRequestBuilder.buildCancelAuthorizeRequest(config), callback).call();
    }

    /**
     * Counts as expired once elapsed milliseconds exceed (expires_in − 10) seconds, a ten-second
     * margin. With expires_in 3600 obtained at T, it is expired after T + 3,590,000 ms.
     * Long.parseLong throws if the stored time is not numeric.
     */
    public boolean isTokenExpired() {
        if (!TextUtils.isEmpty(tokenTime) && token != null && token.expires_in >= 1) {
            long time = System.currentTimeMillis() - Long.parseLong(tokenTime);
            if (time > (token.expires_in - 10) * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * A busy rejection reports code 1001 with an empty message and leaves pendingCallback
     * unchanged.
     */
    private boolean rejectIfBusy(ResponseCallback callback) {
        if (requesting) {
            if (callback != null) {
                callback.onFailure(1001, "", null);
            }
            return true;
        }
        return false;
    }

    private void requestToken(Context context, Call<ResponseBody> call, boolean retry, ResponseCallback<JsonObject> callback) {
        // A null call fails with code 0 without setting requesting, so the next request is not
        // blocked.
        if (call == null) {
            if (callback != null) {
                callback.onFailure(0, null, null);
            }
            return;
        }
        requesting = true;

        new SimpleRequest(context, call, new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before any callback or retry so they can start a new token request.
                requesting = false;
                int code = response.code();
                String bodyString = null;
                // Falls back to the error body so the text of a non-2xx response is still read.
                ResponseBody body = response.body();
                if (body == null) {
                    body = response.errorBody();
                }
                if (body != null) {
                    try {
                        bodyString = body.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String msg = "";
                JsonObject jsonObject = null;
                // Success needs HTTP 200, a status code of 1 or 200, and a "custom" object that
                // maps to a TokenBean. HTTP 200 with status code 500, for example, reaches
                // onFailure(200, status text, parsed body).
                if (code == 200 && bodyString != null) {
                    try {
                        jsonObject = new JsonParser().parse(bodyString).getAsJsonObject();
                        JsonObject json_status = jsonObject.get("status").getAsJsonObject();
                        int code_status = json_status.get("code").getAsInt();
                        if (json_status.has("text")) {
                            msg = json_status.get("text").getAsString();
                        }
                        if (code_status == 1 || code_status == 200) {
                            JsonObject custom = jsonObject.get("custom").getAsJsonObject();
                            TokenBean bean = new Gson().fromJson(custom, TokenBean.class);
                            if (bean != null) {
                                token = bean;
                                // The stamp is the local clock at receipt, which isTokenExpired
                                // later measures against.
                                tokenTime = String.valueOf(System.currentTimeMillis());
                                UserSession.getInstance().setUserToken(new JSONObject(custom.toString()));
                                ConfigStore.setConfigValue("key_userToken", custom.toString());
                                ConfigStore.setConfigValue("key_userGetTokenTime", tokenTime);

                                if (callback != null) {
                                    callback.onResponse(custom);
                                }

                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code == 401 && refreshOnUnauthorized) {
                    handleUnauthorized(response);
                    return;
                }
                if (callback != null) {
                    callback.onFailure(code, msg, jsonObject);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                requesting = false;
                // Only refresh calls retry. Starting at 3, failures retry at counts 3, 2 and 1,
                // and the fourth failure resets the count and reports code 0, so there are up to
                // four attempts. A retry passes rejectIfBusy because requesting was already
                // cleared.
                if (retry) {
                    // retry only while attempts remain and a network is available
                    if (retryCount < 1 || ActivityUtil.getNetworkType(AppContext.getInstance()) == -1) {
                        retryCount = 3;
                    } else {
                        retryCount--;
                        refreshToken(context, refreshOnUnauthorized, callback);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(0, "", null);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * If the 401 came back for the current authorization, one relogin dialog is shown; with no
     * current activity, nothing happens and no callback is told. Otherwise pendingCallback fails
     * with 1001.
     */
    private void handleUnauthorized(Response<ResponseBody> response) {
        if (isSessionInvalid(response)) {
            if (!loginDialogShown) {
                final Activity activity = AppContext.getInstance().getCurrentActivity();
                if (activity != null) {
                    loginDialogShown = true;
                    DialogHelper.showConfirmDialog(activity, activity.getString(R.string.prompt),
                            activity.getString(R.string.login_expired), false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    loginDialogShown = false;
                                    FrmApplication.getInstance().reLogin(activity);
                                }
                            });
                }
            }
        } else {
            if (pendingCallback != null) {
                pendingCallback.onFailure(1001, null, null);
            }
        }
    }

    // the request was sent with the current authorization, so the session itself is no longer valid
    private boolean isSessionInvalid(Response<ResponseBody> response) {
        // Reads the Authorization header of the request that was actually sent. A missing header
        // counts as not invalid.
        String authStr = response.raw().request().header("Authorization");
        return !TextUtils.isEmpty(authStr) && TextUtils.equals(ApiServiceFactory.getAuthHeader(), authStr);
    }

}
