/*
 * Runs at application start to register a BaiduMapProvider under the name "baidumap" with the
 * plugin registry, then initialises the map SDK with the application instance.
 */
package com.quaralia.baidumap.plugin;

import com.baidu.mapapi.SDKInitializer;
import com.quaralia.plugin.application.ApplicationPlugin;
import com.quaralia.plugin.dispatch.PluginRegistry;

public class ApplicationLogic extends ApplicationPlugin {

    /**
     * The module name under which callers reach the provider registered below.
     */
    private String pluginName = "baidumap";

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册插件模块
        PluginRegistry.getInstance().registerModule(pluginName, "provider", new BaiduMapProvider());
        // 初始化百度组件
        SDKInitializer.initialize(mApplication);
    }
}
