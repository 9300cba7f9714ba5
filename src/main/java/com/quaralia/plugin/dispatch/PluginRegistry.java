/*
 * Process-wide table of plugin modules keyed by "domain.provider". It also dispatches: it turns a
 * path or separate names into a pooled PluginRequest, resolves the action and invokes it. A lookup
 * that misses resolves to an ErrorAction, so the callback hears about the unknown component
 * instead of a null. Exceptions thrown by an action become a failure with code -1. Only
 * getInstance is synchronized; the module map itself is a plain HashMap.
 */
package com.quaralia.plugin.dispatch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.ErrorAction;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginModule;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册(PluginModule)、分发请求(PluginRequest)
 */
public class PluginRegistry {

    private static PluginRegistry instance;
    private HashMap<String, PluginModule> modules = new HashMap<>();

    private PluginRegistry(){

    }

    public synchronized static PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    /**
     * This returns the live map, so changes the caller makes affect dispatch.
     */
    public HashMap<String, PluginModule> getModules() {
        return modules;
    }

    public void registerModule(String domain, String provider,  PluginModule module){
        // A second registration with the same domain and provider replaces the first module.
        String key = domain + "." + provider;
        modules.put(key, module);
    }

    /**
     * 通过路径请求指定组件
     * 路径格式[domain.provider.action]
     * @param path   路径
     * @param params 参数
     */
    public void invokeByPath(Context context, @NonNull String path, final Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // The dot is escaped because split takes a regular expression. For "user.profile.get" the
        // items are user, profile and get; any further segments are ignored.
        String[] items = path.split("\\.");         PluginRequest request = PluginRequest.obtain();
        // With fewer than three segments, no names or params are set on the request before
        // dispatch.
        if(items.length > 2) {
            request.setDomain(items[0]).setProvider(items[1]).setAction(items[2]);
            request.setParams(params);
        }
        invokeRequest(context, request, callback);
    }

    /**
     * 发起通用请求
     */
    public void invokeAction(Context context, String domain, String provider, String action, ResponseCallback<JsonObject> callback) {
        PluginRequest request = PluginRequest.obtain()
                .setDomain(domain).setProvider(provider).setAction(action);
        invokeRequest(context, request, callback);
    }

    /**
     * 发起带参数的请求
     */
    public void invokeActionWithData(Context context, String domain, String provider, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        PluginRequest request = PluginRequest.obtain()
                .setDomain(domain).setProvider(provider).setAction(action).setParams(params);
        invokeRequest(context, request, callback);
    }

    /**
     * 发起通用请求
     * @param context 上下文
     * @param request 请求
     * @param callback 回调
     */
    public void invokeRequest(Context context, @NonNull PluginRequest request, ResponseCallback<JsonObject> callback) {
        Object data = request.takeData();
        // The params are copied into a new map, so an action can change its map without touching
        // the request's map.
        Map<String, String> params = new HashMap<>(request.getParams());         PluginAction action = findAction(request);
        try {
            // The presence of data chooses the overload; the four-argument form fails with code 0
            // unless the action overrides it.
            if (data == null) {                 action.invoke(context, params, callback);
            } else {                 action.invoke(context, params, data, callback);
            }
        }catch (Exception e){             if (callback != null) {
                // Any exception from the action becomes code -1 with an empty message, when a
                // callback was given.
                callback.onFailure(-1, "", null);
            }
        }
    }


    private PluginAction findAction(PluginRequest request) {
        String key = request.getDomain() + "." +  request.getProvider();
        PluginModule module = modules.get(key);
        if(module!=null){
            PluginAction action = module.findAction(request.getAction());
            if (action != null) {
                return action;
            }
        }
        // Each miss builds a new ErrorAction whose message names the full domain.provider.action
        // path.
        return new ErrorAction(-1, "组件API[" + request.getFullName() + "]未找到");
    }
}
