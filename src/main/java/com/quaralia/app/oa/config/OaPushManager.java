/*
 * Keeps a single instance that registers the device for push under a user and opens the target of
 * a push saved in ConfigStore. A push target is stored under two config keys: a page address and a
 * native activity class name. hasPendingPush checks them, and handlePush reads and clears them and
 * opens one target. init does this automatically once setPageControl has supplied the main
 * screen's controller. updateUser with an empty user drops that controller, so later init calls
 * open nothing until it is set again.
 */
package com.quaralia.app.oa.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.push.PushManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.BasePageController;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送管理：推送登记、推送跳转（页面地址 pageUrl 或原生页面 androidenter）
 */
public class OaPushManager {

    private static OaPushManager instance;

    private BasePageController pageControl;

    public static synchronized OaPushManager getInstance() {
        if (instance == null) {
            instance = new OaPushManager();
        }
        return instance;
    }

    /**
     * 登录密码加密：由单点登录插件按 encrypttype 加密，这里原样交给登录
     */
    public void encryptPassword(Context context, String password, ResponseCallback<String> callback) {
        // Calls back at once, on the caller's thread, with the same string it was given.
        callback.onResponse(password);
    }

    /**
     * 主界面的页面控制，推送跳转从这里打开页面
     */
    public void setPageControl(BasePageController pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * 进入主界面时处理尚未打开的推送
     */
    public void init(Context context) {
        // Both a controller and a stored target are required; otherwise the stored target is left
        // for a later call.
        if (pageControl != null && hasPendingPush()) {
            handlePush(pageControl);
        }
    }

    public boolean hasPendingPush() {
        // Either non-empty key counts as pending.
        return !TextUtils.isEmpty(ConfigStore.getConfigValue(OaConstants.pageUrlKey))
                || !TextUtils.isEmpty(ConfigStore.getConfigValue(OaConstants.androidEnterKey));
    }

    /**
     * 打开推送的目标：原生页面类名 androidenter 优先，否则打开页面地址 pageUrl
     */
    public void handlePush(BasePageController control) {
        String pageUrl = ConfigStore.getConfigValue(OaConstants.pageUrlKey);
        String androidEnter = ConfigStore.getConfigValue(OaConstants.androidEnterKey);
        // Both keys are cleared before anything is opened, so each stored push is handled at most
        // once, even when control is null or opening fails.
        ConfigStore.setConfigValue(OaConstants.pageUrlKey, "");
        ConfigStore.setConfigValue(OaConstants.androidEnterKey, "");
        if (control == null) {
            return;
        }
        Context context = control.getContext();
        if (!TextUtils.isEmpty(androidEnter)) {
            try {
                // androidEnter must be a fully qualified class name. If it cannot be loaded, the
                // stack trace is printed and the page address is tried instead.
                Intent intent = new Intent(context, Class.forName(androidEnter));
                context.startActivity(intent);
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", pageUrl);
            // The page is opened through the plugin path with a null callback, so no result comes
            // back.
            PluginRegistry.getInstance().invokeByPath(context, "ejs.provider.openNewPage", params, null);
        }
    }

    /**
     * 向平台登记本机推送号
     */
    public void register(Context context, String userGuid) {
        PushManager.getInstance().with(context).register(userGuid);
    }

    /**
     * 推送绑定的用户；空串解除绑定（注销时）
     */
    public void updateUser(Activity activity, String userGuid) {
        if (TextUtils.isEmpty(userGuid)) {
            // An empty user removes the last registration record and forgets the page controller.
            ConfigStore.removeConfigValue(OaConstants.lastPushRegisterKey);
            pageControl = null;
        } else {
            register(activity, userGuid);
        }
    }
}
