/*
 * Registers one TestToolHandler under the action name "operation" when this module's actions are
 * registered.
 */
package com.quaralia.testtool.plugin;

import com.quaralia.plugin.PluginModule;

public class TestToolPlugin extends PluginModule
{

    @Override
    protected void registerActions() {
        registerAction("operation", new TestToolHandler());
    }
}
