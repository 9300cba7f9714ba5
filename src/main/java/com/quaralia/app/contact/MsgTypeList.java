/*
 * Keeps the list of message types fetched from the message plugin's server provider and lets the
 * user toggle do-not-disturb for one of them. loadGroups replaces the whole list on each
 * successful fetch. setNoDisturb indexes into that list both when sending and when the reply
 * arrives, so it needs loadGroups to have succeeded first and the list not to be reloaded in
 * between.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.ContactListContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgTypeList implements ContactListContract.Model {

    private List<Map<String, Object>> types = new ArrayList<>();
    private Context context;

    public MsgTypeList(Context context) {
        this.context = context;
    }

    @Override
    public List<Map<String, Object>> getGroups() {
        return types;
    }

    @Override
    public void loadGroups(final ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        args.put("method", "getAllMsgType");
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                List<Map<String, Object>> list = new Gson().fromJson(response.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                if (list != null) {
                    types.clear();
                    // Clearing and then adding keeps the same list object, so callers holding the
                    // result of getGroups see the new contents.
                    types.addAll(list);
                    if (callback != null) {
                        // Success passes null; the data is read through getGroups.
                        callback.onResponse(null);
                    }
                } else {
                    if (callback != null) {
                        // A reply without infolist counts as failure code -1 with an empty
                        // message, and the old list stays.
                        callback.onFailure(-1, "", null);
                    }
                }
            }

            @Override
            public void onFailure(int error, @Nullable String errMsg, @Nullable JsonObject object) {
                if (callback != null) {
                    callback.onFailure(error, errMsg, object);
                }
            }
        });
    }

    @Override
    public void setNoDisturb(Boolean enable, final int index, final ResponseCallback callback) {
        // The flag is inverted: enable true sends isnodisturb 0, and enable false sends 1.
        final int noDisturb = enable ? 0 : 1;
        Map<String, String> args = new HashMap<>();
        args.put("method", "setMsgNoDisturb");
        // A row without typeid sends the text "null", since String.valueOf turns a missing value
        // into that string.
        args.put("typeid", String.valueOf(types.get(index).get("typeid")));
        args.put("isnodisturb", "" + noDisturb);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The local row changes only after success and stores the same inverted value
                // under isenable, so enable true leaves 0 there.
                types.get(index).put("isenable", noDisturb);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int error, @Nullable String errMsg, @Nullable JsonObject object) {
                if (callback != null) {
                    callback.onFailure(error, errMsg, object);
                }
            }
        });
    }
}
