/*
 * Groups a plugin's actions under method keys; a subclass fills the table in registerActions, and
 * PluginRegistry looks actions up by name.
 */
package com.quaralia.plugin;

import java.util.HashMap;

public abstract class PluginModule {

    private boolean mValid = true;
    private HashMap<String, PluginAction> mActions = new HashMap<>();

    public PluginModule() {
        // This runs inside the base constructor, before subclass field initializers, so
        // registerActions must not rely on subclass fields.
        registerActions();
    }

    protected abstract void registerActions();

    protected void registerAction(String methodKey, PluginAction action) {
        mActions.put(methodKey, action);
    }

    public PluginAction findAction(String methodKey){
        return mActions.get(methodKey);
    }

    public boolean isValid(){
        return mValid;
    }

}
