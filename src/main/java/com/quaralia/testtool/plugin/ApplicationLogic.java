/*
 * When the application is created, registers a new TestToolPlugin in the shared PluginRegistry
 * under the name "testtool" with the type "provider".
 */
package com.quaralia.testtool.plugin;

import com.quaralia.plugin.application.ApplicationPlugin;
import com.quaralia.plugin.dispatch.PluginRegistry;

public class ApplicationLogic extends ApplicationPlugin
{
    private String pluginName = "testtool";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRegistry.getInstance().registerModule(pluginName, "provider", new TestToolPlugin());
    }
}
