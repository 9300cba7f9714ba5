/*
 * Plugin entry point that registers a MessagePlugin instance on application create, so calls to
 * the message provider reach it.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.application.ApplicationPlugin;
import com.quaralia.plugin.dispatch.PluginRegistry;

/**
 * 消息插件入口：注册 message.provider
 */
public class ApplicationLogic extends ApplicationPlugin {

    private String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRegistry.getInstance().registerModule(pluginName, "provider", new MessagePlugin());
    }
}
