/*
 * Base for a callable plugin method. Subclasses implement the three-argument invoke, and
 * PluginRegistry picks the four-argument form when a request carries data.
 */
package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 对应组件的函数
 *
 */
public abstract class PluginAction {

    public abstract void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback);

    /**
     * Unless it is overridden, a request with data fails with code 0 and a not-implemented
     * message.
     */
    public void invoke(Context context, Map<String, String> params, Object data, ResponseCallback<JsonObject> callback){
        if (callback != null) {
            callback.onFailure(0, "该方法未被组件实现", null);
        }
    }

    /**
     * When obj is null, this reports a parameter error with code -1 and returns false, so the
     * caller can return early.
     */
    public boolean checkNotNull(Object obj, ResponseCallback callback){
        if (obj == null) {             dataError(callback);
            return false;         } else {
            return true;
        }
    }

    public void dataError(ResponseCallback callback){
        if (callback != null) {
            callback.onFailure(-1, "参数错误", null);
        }
    }

    /**
     * Always true here; subclasses may override it.
     */
    public boolean ejsVaild(){
        return true;
    }

}
