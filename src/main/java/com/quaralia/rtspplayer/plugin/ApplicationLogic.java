/*
 * An application plugin that, after the base onCreate, registers a new RtspPlayerProvider with
 * PluginRegistry under module name rtspplayer and key provider.
 */
package com.quaralia.rtspplayer.plugin;

import com.quaralia.plugin.application.ApplicationPlugin;
import com.quaralia.plugin.dispatch.PluginRegistry;

public class ApplicationLogic extends ApplicationPlugin {

    private String pluginName = "rtspplayer";

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 注册插件Provider
         */
        PluginRegistry.getInstance().registerModule(pluginName,
                "provider", new RtspPlayerProvider());
    }
}
