/*
 * Routes token requests to the SsoAuthManager singleton based on the case-insensitive method
 * value. Before routing, it reloads the manager's configuration from the config store. Each branch
 * hands the callback to the manager, and unknown or missing methods get a data error.
 */
package com.quaralia.sso.plugin;

import android.content.Context;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.sso.auth.SsoAuthManager;
import com.quaralia.sso.bean.SsoConfigBean;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * sso.provider.serverOperation：获取、刷新、注销令牌
 */
public class SsoServerOperation extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(params, callback)) {
            String method = params.get("method");
            SsoAuthManager manager = SsoAuthManager.getInstance();
            // 应用参数可能在单例创建之后才下载，每次调用前重新读取
            manager.setConfig(loadConfig());

            if ("getToken".equalsIgnoreCase(method)) { // 用户名密码获取令牌
                String loginid = params.get("loginid");
                String password = params.get("password");
                String encrypttype = params.get("encrypttype");
                // Every key except the four consumed ones is forwarded; for example, {method,
                // loginid, password, encrypttype, deviceid} leaves only deviceid. Copying into a
                // new map leaves the caller's map untouched.
                Map<String, String> extra = new HashMap<>(params);
                extra.remove("method");
                extra.remove("loginid");
                extra.remove("password");
                extra.remove("encrypttype");
                manager.setExtraParams(extra);
                manager.login(context, loginid, password, encrypttype, callback);
            } else if ("refreshToken".equalsIgnoreCase(method)) { // 刷新令牌
                // A flag is on only for the exact string 1; values such as true, 0 or a missing
                // key all mean off.
                boolean autoLogout = "1".equals(params.get("isautologout"));
                // isforce=1 always refreshes; otherwise refreshIfExpired is called and the manager
                // decides whether a refresh is needed.
                if ("1".equals(params.get("isforce"))) {
                    manager.refreshToken(context, autoLogout, callback);
                } else {
                    manager.refreshIfExpired(context, autoLogout, callback);
                }
            } else if ("cancelToken".equalsIgnoreCase(method)) { // 注销令牌
                manager.logout(context, callback);
            } else if ("getOneTimePassword".equalsIgnoreCase(method)) { // 一次性密码
                manager.getOneTimePassword(context, callback);
            } else {
                dataError(callback);
            }
        }
    }

    /**
     * Missing settings stay null, and nothing here validates them.
     */
    private SsoConfigBean loadConfig() {
        SsoConfigBean config = new SsoConfigBean();
        config.oauthresturl = ConfigStore.getConfigValue("oauth-rest-url");
        config.oauthclientid = ConfigStore.getConfigValue("oauth-client-id");
        config.oauthclientsecret = ConfigStore.getConfigValue("oauth-client-secret");
        config.oauthscope = ConfigStore.getConfigValue("oauth-client-scope");
        return config;
    }
}
