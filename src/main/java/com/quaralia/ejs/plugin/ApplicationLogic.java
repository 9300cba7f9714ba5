/*
 * At plugin startup, sets up the X5 web engine and then registers EJSActionPlugin as the
 * "provider" module under the name "ejs", so dispatch can route EJS actions to it.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.core.application.AppContext;
import com.quaralia.plugin.application.ApplicationPlugin;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.tencent.smtt.sdk.QbSdk;

/**
 * Plugin的applicationLogic
 */
public class ApplicationLogic extends ApplicationPlugin {
    private String pluginName = "ejs";

    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
        PluginRegistry.getInstance().registerModule(pluginName, "provider", new EJSActionPlugin());
    }

    private void initX5() {
        //初始化X5
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(AppContext.getContext(), null);
    }
}
