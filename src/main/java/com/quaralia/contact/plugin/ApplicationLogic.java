/*
 * On plugin creation, registers a new ContactPlugin under module name "contact" and type
 * "provider" in the shared PluginRegistry.
 */
package com.quaralia.contact.plugin;

import com.quaralia.plugin.dispatch.PluginRegistry;

/**
 * 在这里实现与Contact相关的业务逻辑操作
 */
public class ApplicationLogic extends com.quaralia.plugin.application.ApplicationPlugin {

    private String pluginName = "contact";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRegistry.getInstance().registerModule(pluginName, "provider", new ContactPlugin());
    }


}
