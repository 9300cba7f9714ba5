/*
 * Exposes SmCryptoAction to the plugin registry under the action name "operation".
 */
package com.quaralia.sm.plugin;

import com.quaralia.plugin.PluginModule;

public class SmActionProvider extends PluginModule {

    @Override
    protected void registerActions() {
        registerAction("operation", new SmCryptoAction());
    }
}
