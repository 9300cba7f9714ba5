/*
 * Pairs a registered plugin class with its instance, which is null until created.
 */
package com.quaralia.plugin.application;

public class PluginInfo {
    public Class<? extends ApplicationPlugin> pluginClass;
    public ApplicationPlugin plugin;

    public PluginInfo(Class<? extends ApplicationPlugin> clazz){
        pluginClass = clazz;
    }
}
