/*
 * Sends one edit of a personal-info field to the contact plugin's server provider. The field key
 * and its display text come from the intent's key and text extras and are exposed through getUrl
 * and getTitle. load sends params as the new value and passes the caller's callback through
 * unchanged.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.content.Intent;

import com.quaralia.app.contract.SearchContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoEditor implements SearchContract.Model {

    private String key, text;

    public PersonalInfoEditor(Intent intent) {
        key = intent.getStringExtra("key");
        text = intent.getStringExtra("text");
    }

    @Override
    public String getUrl() {
        return key;
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    public void load(Context context, String params, ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        args.put("method", "editPersonalInfo");
        args.put("key", key);
        args.put("value", params);
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", args, callback);
    }
}
