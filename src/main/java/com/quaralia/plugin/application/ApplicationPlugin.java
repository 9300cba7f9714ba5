/*
 * Base class for plugin entry points; its lifecycle hooks are empty, so subclasses override only
 * the ones they need.
 */
package com.quaralia.plugin.application;

import android.app.Application;
import android.content.res.Configuration;

/**
 * 插件入口，由PluginApplication按plugin_provider实例化并转发生命周期
 */
public abstract class ApplicationPlugin {

    /**
     * Null until setApplication is called, so subclasses must not rely on it earlier.
     */
    protected Application mApplication;

    public void setApplication(Application application) {
        mApplication = application;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
