/*
 * Discovers plugin classes named in the plugin_provider string-array resource, creates one
 * instance of each, and passes application lifecycle events on to them. In onCreate, loadProviders
 * hands qualifying class names to registerPlugin, which records each class once in the plugins
 * list. initPlugins then creates an instance of every recorded class and calls setApplication, and
 * only after that does each instance receive onCreate. Every later callback reads the same list,
 * runs after the framework's own handler, visits plugins in registration order and skips entries
 * whose instance could not be created.
 */
package com.quaralia.plugin.application;

import android.content.res.Configuration;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.reflect.ResManager;

import java.util.ArrayList;

public abstract class PluginApplication extends FrmApplication {

    /**
     * Null until the first registerPlugin call, so every reader checks it for null; its order is
     * the order in which plugins are registered, created and notified.
     */
    private ArrayList<PluginInfo> plugins;

    /**
     * 生命周期：1, onCreate（全局仅调用一次）, 加载各子包plugin_provider(执行registerPlugin)、新建registerPlugin的插件类并setApplication->각 플러그인 생성시 onCreate.
     * */
    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        // When shouldInitialize returns false nothing is loaded, plugins stays null and every
        // forwarded lifecycle callback below does nothing.
        if(!shouldInitialize()) return;
        // Registration has to finish before initPlugins, because only classes already in the list
        // are instantiated; a class registered after onCreate is never created.
        loadProviders();
        initPlugins();
        //执行onCreate
        if (plugins != null && plugins.size() > 0) {
            for (PluginInfo plugin : plugins) {
                if (plugin != null && plugin.plugin != null) {
                    plugin.plugin.onCreate();
                }
            }
        }

    }

    /**
     * (각 하위 패키지plugin_provider(registerPlugin 실행))로드, 
     * */
    protected void loadProviders() {
        int id = ResManager.getResourseIdByName("array", "plugin_provider");
        // Any id not above zero is treated as a missing resource, and no provider is loaded.
        if (id > 0) {
            String[] provider_array = getResources().getStringArray(id);
            for (String className : provider_array) {
                //执行原理：xml中plugin_provider array需要手动逐个添加module
                if (!TextUtils.isEmpty(className)) {
                    Class<?> clazz = null;
                    try {
                        clazz = Class.forName(className);
                        // Only a class whose direct superclass is ApplicationPlugin qualifies, so
                        // a class extending an ApplicationPlugin subclass is skipped; this check
                        // is what makes the unchecked cast below hold.
                        if (clazz != null && clazz.getSuperclass() == ApplicationPlugin.class) {
                            registerPlugin((Class<? extends ApplicationPlugin>) clazz);
                        }
                    } catch (ClassNotFoundException e) {
                        // A name that cannot be resolved is printed and skipped, so the rest of
                        // the array still loads.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 플러그인 각을 등록
     * */
    protected void registerPlugin(@NonNull Class<? extends ApplicationPlugin> clazz) {
        if (plugins == null) {
            plugins = new ArrayList<PluginInfo>();
        }
        boolean find = false;
        if (plugins.size() > 0) {
            for (PluginInfo info : plugins) {
                // Duplicates are matched by fully qualified class name, so listing the same module
                // twice registers it once.
                if (clazz.getName().equals(info.pluginClass.getName())) {
                    find = true;
                    break;
                }
            }
        }
        if (find) return;
        PluginInfo info = new PluginInfo(clazz);
        plugins.add(info);
    }

    /***
     * 实例化已注册的插件类并调用setApplication
     * */
    private void initPlugins() {
        if (plugins != null && plugins.size() > 0) {
            for (PluginInfo info : plugins) {
                if (info != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor; when it throws
                        // one of the two caught exceptions, plugin stays null and every later loop
                        // skips this entry.
                        info.plugin = info.pluginClass.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (info.plugin != null) {
                        // setApplication runs for every created plugin before any plugin's
                        // onCreate, so a plugin can use its application inside onCreate.
                        info.plugin.setApplication(this);
                    }
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        // Each lifecycle callback below calls the framework handler first, then forwards the same
        // event unchanged to each created plugin.
        super.onTerminate();
        if (plugins != null && plugins.size() > 0) {
            for (PluginInfo plugin : plugins) {
                if (plugin != null && plugin.plugin != null) {
                    plugin.plugin.onTerminate();
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (plugins != null && plugins.size() > 0) {
            for (PluginInfo plugin : plugins) {
                if (plugin != null && plugin.plugin != null) {
                    plugin.plugin.onLowMemory();
                }
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (plugins != null && plugins.size() > 0) {
            for (PluginInfo plugin : plugins) {
                if (plugin != null && plugin.plugin != null) {
                    plugin.plugin.onTrimMemory(level);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (plugins != null && plugins.size() > 0) {
            for (PluginInfo plugin : plugins) {
                if (plugin != null && plugin.plugin != null) {
                    plugin.plugin.onConfigurationChanged(newConfig);
                }
            }
        }
    }
}
