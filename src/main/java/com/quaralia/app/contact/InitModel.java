/*
 * Checks whether the stored platform address and app key still match the session and wipes local
 * user data when they do not, then runs the app-parameter request and stores the returned common
 * parameters as config values. The request is built once in the constructor and cloned before
 * reuse. jumpUrl serves as the cache key and is re-read through refreshSettings after each config
 * change. clearCache uploads any pending error log and drops it only once the upload succeeds.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.AppApi;
import com.quaralia.app.contract.CacheContract;
import com.quaralia.app.module.ModuleDbHelper;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class InitModel implements CacheContract.CacheModel {

    /**
     * Read from config at construction; after a successful init both are overwritten with the
     * session's values, so the next check in loadCacheSize finds them equal.
     */
    private String platformUrl;
    private String appKey;
    private String jumpUrl;
    private boolean isFirst;

    /**
     * Built once and reused; a Retrofit call can run only once, hence the clone in loadCacheSize.
     */
    private Call<ResponseBody> initRequest;

    public InitModel(ActivityControl activityControl) {
        platformUrl = ConfigStore.getConfigValue("key_PlatformURL");
        appKey = ConfigStore.getConfigValue("key_AppKey");
        initRequest = AppApi.getAppParams();
        activityControl.setCallback(initRequest);
        refreshSettings();
    }

    @Override
    public boolean isCacheEnabled() {
        return UserSession.getInstance().isLogin();
    }

    @Override
    public String getCacheKey() {
        // Value of "app-init-jump-url" as of the last refreshSettings call, so it does not change
        // until refreshSettings runs again.
        return jumpUrl;
    }

    @Override
    public void loadCacheSize(Context context, final ResponseCallback callback) {

        // && binds tighter than ||, so a wipe happens only when a non-empty stored URL or key
        // differs from the session's; an empty stored value never triggers it. The wipe drops
        // module tables, login state and user info before init runs.
        if (!TextUtils.isEmpty(platformUrl) && !platformUrl.equals(UserSession.getInstance().getPlatformUrl())
            || !TextUtils.isEmpty(appKey) && !appKey.equals(UserSession.getInstance().getAppKey())) {
            ModuleDbHelper moduleDbHelper = ModuleDbHelper.getInstance();
            if (moduleDbHelper != null) {
                moduleDbHelper.dropAllTables();
            }
            UserSession.getInstance().clearLoginState();

            // 清空用户信息
            UserSession.getInstance().setUserInfo("");
            UserSession.getInstance().setLoginId(null);

            UserSession.getInstance().setPlatformUrl("");
            UserSession.getInstance().setFirstLaunch(false);

            // Re-reads jumpUrl after the wipe so the cache key follows the current config.
            refreshSettings();
        }

        if (initRequest == null) {
            callback.onFailure(-1, null, null);
            return;
        }

        if (initRequest.isExecuted()) {
            // 执行过的api 不能再次使用
            initRequest = initRequest.clone();
        }

        SimpleRequest simpleRequest = new SimpleRequest(initRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject result) {
                if (result != null) {
                    if (result.has("commonparams")) {
                        Set<Map.Entry<String, JsonElement>> appInitInfo = result.get("commonparams").getAsJsonObject()
                            .entrySet();

                        // 清除上一次的常用参数
                        if (!TextUtils.isEmpty(ConfigStore.getConfigValue(OaConstants.lastAppConfigKeysKey))) {
                            String lastKeys = ConfigStore.getConfigValue(OaConstants.lastAppConfigKeysKey);
                            String[] lastKeysArray = lastKeys.split("\\|");
                            if (lastKeysArray != null && lastKeysArray.length > 0) {
                                for (int i = 0; i < lastKeysArray.length; i++) {
                                    ConfigStore.removeConfigValue(lastKeysArray[i]);
                                }
                            }
                        }

                        // Every key is recorded in a pipe-joined list; for example, keys a, b and
                        // c become "a|b|c". country counts entries so that only the first key goes
                        // in without a leading separator.
                        StringBuilder commonparamsKeys = new StringBuilder();
                        int country = 0;
                        for (Map.Entry<String, JsonElement> member : appInitInfo) {
                            String RoleGuid = member.getKey();
                            if (country == 0) {
                                commonparamsKeys.append(RoleGuid);
                            } else {
                                commonparamsKeys.append("|").append(RoleGuid);
                            }
                            country++;

                            String RoleName = member.getValue().getAsString();
                            // A non-empty jump URL switches ModuleDbHelper to its shared database
                            // before the value itself is stored.
                            if (TextUtils.equals("app-init-jump-url", RoleGuid) && !TextUtils.isEmpty(RoleName)) {
                                ModuleDbHelper.useSharedDb();
                            }

                            ConfigStore.setConfigValue(RoleGuid, RoleName);
                        }
                        ConfigStore.setConfigValue(OaConstants.lastAppConfigKeysKey, commonparamsKeys.toString());
                        // Stores seconds since the epoch, padded with zeros to ten digits; for
                        // example, 42000 ms becomes "0000000042".
                        ConfigStore.setConfigValue(OaConstants.lastAppConfigKey,
                            String.format("%010d", System.currentTimeMillis() / 1000));
                        UserSession.getInstance().markInitialized();
                    }
                    if (result.has("entermenuparams")) {
                        // toString keeps the whole JSON element as text.
                        String entermenuparams = result.get("entermenuparams").toString();
                        ConfigStore.setConfigValue("entermenuparams", entermenuparams);
                    }

                    // Writing the session's URL and key back into config makes the mismatch check
                    // pass on the next call unless the session changes.
                    platformUrl = UserSession.getInstance().getPlatformUrl();
                    appKey = UserSession.getInstance().getAppKey();
                    ConfigStore.setConfigValue("key_PlatformURL", platformUrl);
                    ConfigStore.setConfigValue("key_AppKey", appKey);

                    refreshSettings();
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, @Nullable JsonObject ext) {
                callback.onFailure(errorCode, errorDesc, ext);
            }
        });
        simpleRequest.call();
    }

    @Override
    public void clearCache(Context context) {
        final String pendingLog = ConfigStore.getPendingErrorLog();
        if (TextUtils.isEmpty(pendingLog) || "release".equals("debug"))
            return;

        // The pending log is cleared only on success; on failure it is kept, so a later call
        // uploads it again.
        Call<ResponseBody> uploadErrorLog = AppApi.uploadErrorLog(pendingLog);

        SimpleRequest request = new SimpleRequest(uploadErrorLog, new ResponseCallback() {

            @Override
            public void onResponse(Object obj) {
                ConfigStore.clearPendingErrorLog();
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, @Nullable JsonObject ext) {}
        });
        request.call();
    }

    /**
     * 刷新配置
     */
    public void refreshSettings() {
        // isFirst is true while no "key_isFirst" value is stored.
        jumpUrl = ConfigStore.getConfigValue("app-init-jump-url");
        isFirst = TextUtils.isEmpty(ConfigStore.getConfigValue("key_isFirst"));
    }
}
