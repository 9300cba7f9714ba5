/*
 * Registers one action, serverOperation, handled by a single SsoServerOperation instance.
 */
package com.quaralia.sso.plugin;

import com.quaralia.plugin.PluginModule;

/**
 * 单点登录主插件
 */
public class SsoPlugin extends PluginModule {
    @Override
    protected void registerActions() {
        registerAction("serverOperation", new SsoServerOperation());
    }
}
