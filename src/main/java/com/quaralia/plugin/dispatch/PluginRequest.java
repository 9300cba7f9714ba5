/*
 * Request carrying a plugin's domain, provider, action, string params and an optional data object,
 * handed out from a pool of 64 preallocated instances. obtain steps through the pool with a shared
 * atomic counter and claims a slot by flipping its available flag from true to false. If six
 * claims in a row fail, it allocates a new request outside the pool. Setters return this so calls
 * can be chained.
 */
package com.quaralia.plugin.dispatch;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件请求参数
 * 请求对象预先分配在 64 个元素的池中
 */
public class PluginRequest {
    private String domain = "", provider = "", action = "";
    private Map<String, String> params = new HashMap<String, String>();
    private Object data;         

    private static AtomicInteger counter = new AtomicInteger(0);
    private AtomicBoolean available = new AtomicBoolean(true);

    private PluginRequest(){ }

    public String getDomain() { return domain; }
    public String getProvider() { return provider; }
    public String getAction() { return action; }
    public Map<String, String> getParams() { return params; }
    public String getFullName() { return domain + "." + provider + "." + action; }

    /**
     * Returns data and clears the field, so the data reaches only one dispatch.
     */
    public Object takeData() {
        Object d = data;
        data = null;
        return d;
    }

    /**
     * Builds JSON with the domain, provider and action, and the params under "data"; if copying
     * the params fails, "data" becomes the string "{}".
     */
    @Override
    public String toString(){
        JSONObject object = new JSONObject();
        try {
            object.put("domain", domain);
            object.put("provider", provider);
            object.put("action", action);
            try{
                JSONObject dataJson = new JSONObject();
                Set<Map.Entry<String,String>> input = params.entrySet();
                for(Map.Entry<String,String> entry:input){
                    dataJson.put(entry.getKey(), entry.getValue());
                }
                object.put("data", dataJson);
            }catch (Exception e){
                e.printStackTrace();
                object.put("data", "{}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public PluginRequest setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public PluginRequest setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public PluginRequest setAction(String action) {
        this.action = action;
        return this;
    }

    public PluginRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public static PluginRequest obtain() {
        return acquire(0);
    }

    private static PluginRequest[] pool;
    static {
        pool = new PluginRequest[64];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new PluginRequest();
        }
    }

    /**
     * 从池中取一个未被占用的请求，重试 5 次仍失败则新建
     */
    private static PluginRequest acquire(int times) {
        // getAndIncrement gives each caller its own cursor value, even when threads compete.
        int cursor = counter.getAndIncrement();

        // Above 1000 the counter is moved back to zero only if no other thread has changed it
        // since; above 2000 it is reset unconditionally.
        if (cursor > 1000) {
            counter.compareAndSet(cursor, 0);
            if (cursor > 2000) {
                counter.set(0);
            }
        }

        // Masking with 63 works like modulo 64 for a non-negative cursor: a cursor of 70 gives
        // slot 6.
        cursor = cursor & (64 - 1);

        PluginRequest request = pool[cursor];

        // compareAndSet makes the claim atomic, so two threads cannot both take the same slot.
        if (request.available.compareAndSet(true, false)) {
            return request;
        } else {
            if (times < 5) {
                return acquire(times + 1);
            } else {
                return new PluginRequest();
            }
        }
    }

}
