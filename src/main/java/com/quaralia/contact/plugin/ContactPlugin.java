/*
 * Registers the contact module's actions: "serverOperation" maps to ServerOperation and
 * "localOperation" maps to ContactOperation, which answers local database queries.
 */
package com.quaralia.contact.plugin;

import com.quaralia.plugin.PluginModule;

/**
 * 通讯录主插件
 *
 */
public class ContactPlugin extends PluginModule {
    @Override
    protected void registerActions() {
        registerAction("serverOperation", new ServerOperation());
        registerAction("localOperation", new ContactOperation());

    }
}
