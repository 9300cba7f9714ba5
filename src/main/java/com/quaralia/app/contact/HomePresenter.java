/*
 * Holds home-tab state and issues the main page's startup calls: a device registration request
 * through AppApi, and plugin actions for SSO token refresh and IM login. The constructor picks the
 * IM channel from the first enabled feature among qim, fastmsg and ccim, and sets the SSO channel
 * only when "sso" is enabled. loadPageTitles answers null when there is no SSO channel, while
 * loadPageIcons then does nothing and never calls back. loadTabs keeps one Retrofit call for the
 * presenter's lifetime and clones it once it has run. It also records the platform version the
 * server reports and routes codes 1001 to 1003 to onFailure.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.api.AppApi;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

public class HomePresenter implements MainPageContract.MainPageModel {
    private List<MainPageBean> mainPages;
    /**
     * True only when the launching intent carried an int extra fromLogin equal to 1; isTabsChanged
     * reports it.
     */
    private boolean fromLogin = false;
    /**
     * Cleared by the first isEditable call.
     */
    private boolean firstLaunch = true;
    private int currentIndex = 0;
    /**
     * Created on the first loadTabs call and reused by every later one.
     */
    private Call<ResponseBody> pendingRequest;

    private String imChannel;
    private String ssoChannel;

    public HomePresenter(Intent intent) {
        if (intent != null && intent.hasExtra("fromLogin")) {
            // Any other value, such as 0 or 2, leaves fromLogin false.
            fromLogin = 1 == intent.getIntExtra("fromLogin", 0);
        }
        // The checks run in order and the first enabled feature wins, so with both qim and ccim
        // enabled the channel is "qim".
        if (UserSession.getInstance().isFeatureEnabled("qim")) {
            imChannel = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            imChannel = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            imChannel = "ccim";
        }
        if (UserSession.getInstance().isFeatureEnabled("sso")) {
            ssoChannel = "sso";
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public List<MainPageBean> getPages() {
        return mainPages;
    }

    @Override
    public void saveTabs(List<MainPageBean> data, int currentIndex) {
        this.mainPages = data;
        this.currentIndex = currentIndex;
    }

    @Override
    public boolean isTabsChanged() {
        return this.fromLogin;
    }

    @Override
    public boolean isEditable() {
        // Returns true only on the first call; every later call returns false.
        if (firstLaunch) {
            firstLaunch = false;
            return true;
        }
        return false;
    }

    @Override
    public void loadTabs(Context context, ResponseCallback callback) {
        if (pendingRequest == null) {
            JSONObject user = UserSession.getInstance().getUserInfo();
            // optString gives an empty string for any missing user field, so registration is still
            // attempted.
            pendingRequest = AppApi.registerDevice(user.optString("loginid"), user.optString("userguid"), user.optString("displayname"));
        }
        // If AppApi gives back no call, the callback receives null right away.
        if (pendingRequest == null) {
            callback.onResponse(null);
            return;
        }

        // 已执行过的请求需复制后才能再次发起
        if (pendingRequest.isExecuted()) {
            pendingRequest = pendingRequest.clone();
        }

        SimpleRequest homeRequest = new SimpleRequest(pendingRequest, new ResponseCallback() {
            @Override
            public void onResponse(Object value) {
                handleResponse((JsonObject) value);
            }

            public void handleResponse(JsonObject data) {
                if (callback != null) {
                    // Both code and desc are read without a presence check. version falls back to
                    // "0" when it is absent or not a primitive, for example an object.
                    int code = data.get("code").getAsInt();
                    String desc = data.get("desc").getAsString();
                    String version = "0";
                    if (data.has("version") && data.get("version") instanceof JsonPrimitive) {
                        version = data.get("version").getAsString();
                    }
                    // The version is saved to the session and to the config store before the code
                    // is checked, so it is updated on rejections too.
                    UserSession.getInstance().setPlatformVersion(version);
                    ConfigStore.setConfigValue("key_PlatformVersion", version);
                    // Only these three codes are passed to onFailure, together with the full body;
                    // any other code counts as success.
                    if (code == 1001 || code == 1002 || code == 1003) {
                        callback.onFailure(code, desc, data);
                    } else {
                        callback.onResponse(data);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                if (callback != null) {
                    // Request failures reach the caller through onResponse with the error body, so
                    // the caller's onFailure only ever sees the three codes above.
                    callback.onResponse(errorData);
                }
            }
        });

        // Automatic token refresh is turned off for this request.
        homeRequest.setAutoRefreshToken(false).call();
    }

    @Override
    public void loadPageTitles(Context context, ResponseCallback callback) {
        // With no SSO channel the callback gets null at once, so the caller still continues.
        if (TextUtils.isEmpty(ssoChannel)) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            String action = "refreshToken";
            Map<String, String> params = new HashMap<>();
            params.put("method", action);
            PluginRegistry.getInstance().invokeActionWithData(
                    context,
                    ssoChannel,
                    "provider",
                    "serverOperation",
                    params, callback);
        }
    }

    @Override
    public void loadPageIcons(Context context, ResponseCallback callback) {
        // With no IM channel nothing is sent and the callback is never called.
        if (!TextUtils.isEmpty(imChannel)) {
            String action = "login";
            Map<String, String> params = new HashMap<>();
            params.put("method", action);
            PluginRegistry.getInstance().invokeActionWithData(
                    context,
                    imChannel,
                    "provider",
                    "serverOperation",
                    params, callback);
        }
    }
}
