/*
 * Registers a new SsoPlugin as the provider module of the sso plugin when the application is
 * created.
 */
package com.quaralia.sso.plugin;

import com.quaralia.plugin.dispatch.PluginRegistry;

/**
 * 单点登录组件入口
 */
public class ApplicationLogic extends com.quaralia.plugin.application.ApplicationPlugin {

    private String pluginName = "sso";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRegistry.getInstance().registerModule(pluginName, "provider", new SsoPlugin());
    }

}
