/*
 * Action that fails at once: its three-argument invoke reports the stored code and message.
 * PluginRegistry returns it when a requested action is not registered.
 */
package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.Map;

public class ErrorAction extends PluginAction {
    private int errorCode;
    private String errorMessage;

    public ErrorAction(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // A null callback makes the call do nothing.
        if(callback!=null) {
            callback.onFailure(errorCode, errorMessage, null);
        }
    }
}
