/*
 * Registers two actions, each with one shared instance: serverOperation handled by MessagePlugin2
 * and localOperation handled by MessageOperation.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.PluginModule;

/**
 * 消息主插件
 */
public class MessagePlugin extends PluginModule {
    @Override
    protected void registerActions() {
        registerAction("serverOperation", new MessagePlugin2());
        registerAction("localOperation", new MessageOperation());
    }
}
