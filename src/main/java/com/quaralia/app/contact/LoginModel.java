/*
 * Supplies the login steps, each handed to a plugin or the app API depending on which features the
 * session enables: SSO token, user info, instant-messaging login, device registration and a server
 * version check. When a feature is off, the matching step reports success with a null result
 * instead of failing, so a caller can run the steps in sequence either way. The saved login id and
 * the instant-messaging type are read once, at construction.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.api.AppApi;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.module.ModuleDbHelper;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class LoginModel implements LoginContract.LoginModel {

    private String loginId;
    private String imType;

    public LoginModel() {
        // Taken from the stored user info's "loginid"; clearSavedLogin empties it together with
        // the session copy.
        loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        // qim wins when both features are enabled; with neither, imType stays null and login skips
        // the IM step.
        if (UserSession.getInstance().isFeatureEnabled("qim")) {
            imType = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            imType = "ccim";
        }
    }

    @Override
    public String getSavedLoginId() {
        return loginId;
    }

    @Override
    public void clearSavedLogin() {
        UserSession.getInstance().setLoginId(null);
        UserSession.getInstance().setUserInfo("");
        loginId = "";
    }

    @Override
    public void loginWithParams(Context context, String uidOrUsername, String password, Map<String, String> params,
        ResponseCallback<JsonObject> callback) {

        if (UserSession.getInstance().isFeatureEnabled("sso")) {
            Map<String, String> serviceParams = new HashMap<>();
            if (params != null) {
                // Caller params go in first, so any entries named loginid, password, encrypttype
                // or method are overwritten by the fixed values below.
                serviceParams.putAll(params);
            }
            serviceParams.put("loginid", uidOrUsername);
            serviceParams.put("password", password);
            serviceParams.put("encrypttype", context.getString(R.string.encrypttype));
            serviceParams.put("method", "getToken");

            PluginRegistry.getInstance()
                .invokeByPath(context, "sso.provider.serverOperation", serviceParams, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void fetchUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        if (UserSession.getInstance().isFeatureEnabled("contact")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getUserInfo");
            // Only the method name is sent; the user comes from the current session on the plugin
            // side of the call.
            PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    /**
     * 登录即时通讯
     */
    @Override
    public void login(Context context, String uidOrUsername, String password, ResponseCallback<JsonObject> callback) {
        // Without an instant-messaging feature, success is reported with null so the login flow
        // can continue.
        if (imType == null) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "login");
        params.put("loginid", uidOrUsername);
        params.put("password", password);
        // imType names the target plugin, so the same parameters go to whichever IM module was
        // chosen in the constructor.
        PluginRegistry.getInstance().invokeActionWithData(context, imType, "provider", "serverOperation", params,
            callback);
    }

    @Override
    public void loginWithCode(Context context, String code, String token, String status,
        final ResponseCallback callback) {
        Call<ResponseBody> request = AppApi.registerDevice(code, token, status);
        // A null call from registerDevice reports success with null and sends nothing.
        if (request == null) {
            callback.onResponse(null);
            return;
        }
        SimpleRequest simpleRequest = new SimpleRequest(request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject result) {
                if (callback != null) {
                    // code and desc are read as they are; the version falls back to "0" when it is
                    // absent or not a primitive.
                    int errcode = result.get("code").getAsInt();
                    String errmsg = result.get("desc").getAsString();
                    String version = "0";
                    // 如果存在version 参数则读取
                    if (result.has("version") && result.get("version") instanceof JsonPrimitive) {
                        version = result.get("version").getAsString();
                    }
                    // The version is saved to both the session and config before the result is
                    // classified, so failing codes store it too, but only when a callback is
                    // given.
                    UserSession.getInstance().setPlatformVersion(version);
                    ConfigStore.setConfigValue("key_PlatformVersion", version);

                    // 下列三种情况按失败回调
                    if (errcode == 1001 || errcode == 1002 || errcode == 1003) {
                        // The whole response goes out as ext so the caller can still read its
                        // fields.
                        callback.onFailure(errcode, errmsg, result);
                    } else {
                        callback.onResponse(result);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject ext) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });

        simpleRequest.setAutoRefreshToken(false);

        simpleRequest.call();
    }

    @Override
    public void isLoginEnabled() {
        // Releases the module database helper; with the message feature on, it also asks the
        // message plugin to disconnect its database, and the null callback means no result is
        // awaited.
        ModuleDbHelper.releaseInstance();
        if (UserSession.getInstance().isFeatureEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "disconnectDb");
            PluginRegistry.getInstance().invokeByPath(AppContext.getInstance(), "message.provider.localOperation",
                params, null);
        }
    }

    @Override
    public void checkServer(final Context context, final ResponseCallback callback) {
        Call<ResponseBody> call = OaRequests.fetchVersion(context);
        // When fetchVersion returns no call, nothing is sent and callback is not invoked.
        if (call != null) {
            new SimpleRequest(call, new ResponseCallback<Object>() {
                @Override
                public void onResponse(Object object) {
                    callback.onResponse(object);
                }

                @Override
                public void onFailure(int errorCode, String errorDesc, @Nullable JsonObject ext) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }).call();
        }
    }

}
