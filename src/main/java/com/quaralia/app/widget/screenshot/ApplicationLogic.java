/*
 * Registers the screenshot plugin module with the plugin registry when this application plugin is
 * created, under the module name held in pluginName and the provider name oacustomprovider.
 */
package com.quaralia.app.widget.screenshot;

import com.quaralia.plugin.application.ApplicationPlugin;
import com.quaralia.plugin.dispatch.PluginRegistry;

/**
 * 平台截屏调用，独立模块，注册截屏插件
 */
public class ApplicationLogic extends ApplicationPlugin {
	private String pluginName = "oacustomplugin";

	@Override
	public void onCreate() {
		super.onCreate();
		PluginRegistry.getInstance().registerModule(pluginName, "oacustomprovider", new ScreenshotPlugin());
	}
}
