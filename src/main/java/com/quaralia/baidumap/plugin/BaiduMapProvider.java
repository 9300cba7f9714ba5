/*
 * Registers the "location" action so that plugin calls to this module are handled by
 * LocationAction.
 */
package com.quaralia.baidumap.plugin;

import com.quaralia.plugin.PluginModule;

public class BaiduMapProvider extends PluginModule {
    @Override
    protected void registerActions() {
        registerAction("location", new LocationAction());
    }
}
