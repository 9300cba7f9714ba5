/*
 * Binds the action name "openNewPage" to OpenNewPageAction, so requests with that name reach it.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.PluginModule;

/**
 * 实际Action的注册类
 */
public class EJSActionPlugin extends PluginModule {
    @Override
    protected void registerActions() {
        registerAction("openNewPage", new OpenNewPageAction());
    }
}
