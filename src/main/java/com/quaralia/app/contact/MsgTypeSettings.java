/*
 * Loads and changes the settings of one message type, identified by the typeid intent extra,
 * through the message plugin provider. Two fields cache the type's state: getUserId returns top
 * and getStatus returns enable. Both read 0 until syncProfile (local provider) or loadSettings
 * (server) has succeeded. The toggle methods update the matching field only after the server
 * replies with success, while uploadAvatar and loadProfile send a status change and a delete for
 * the whole type and pass the raw reply straight to the caller.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.ProfileContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MsgTypeSettings implements ProfileContract.ProfileModel {

    private Context context;
    private String typeId;
    /**
     * top holds the istop value and enable holds the isenable value from the last successful reply
     * or toggle.
     */
    private int top, enable;

    public MsgTypeSettings(Context context, Intent intent) {
        this.context = context;
        // A missing extra leaves typeId null, and it is sent as is in every request.
        typeId = intent.getStringExtra("typeid");
    }

    @Override
    public int getUserId() {
        return top;
    }

    @Override
    public int getStatus() {
        return enable;
    }

    @Override
    public void uploadAvatar(ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        // Sets status 1 on the messages of this type in one request, with no local state to
        // update.
        args.put("method", "setStatusByTypeid");
        args.put("typeid", typeId);
        args.put("status", "1");
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, callback);
    }

    @Override
    public void syncProfile(final ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        args.put("method", "getMsgWithTypeid");
        args.put("typeid", typeId);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.localOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The reply must carry istop and isenable; here it comes from the local store,
                // unlike in loadSettings.
                top = response.get("istop").getAsInt();
                enable = response.get("isenable").getAsInt();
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

    @Override
    public void loadSettings(final ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        args.put("method", "getEnableAndTop");
        args.put("typeid", typeId);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Only this server path checks for a null reply; null goes to this handler's own
                // onFailure with code 0 and a data-error text.
                if (response != null) {
                    top = response.get("istop").getAsInt();
                    enable = response.get("isenable").getAsInt();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    onFailure(0, context.getString(R.string.status_data_error), null);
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
    public void setNotify(final boolean isTop, final ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        args.put("method", "setMsgTop");
        args.put("typeid", typeId);
        // istop is sent as 1 or 0; top takes the same value only on success, so a failed request
        // leaves the old state readable.
        args.put("istop", "" + (isTop ? 1 : 0));
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                top = isTop ? 1 : 0;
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

    @Override
    public void loadProfile(ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        // Deletes the messages of this type on the server; the callback receives the provider's
        // reply unchanged.
        args.put("method", "deleteMsgByTypeId");
        args.put("typeid", typeId);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, callback);
    }

    @Override
    public void updateProfile(Boolean isEnable, final ResponseCallback callback) {
        // The flag is inverted: isEnable true sends isnodisturb 0 and enable then holds 0, so
        // getStatus returns 0 after a call with true.
        final int noDisturb = isEnable ? 0 : 1;
        Map<String, String> args = new HashMap<>();
        args.put("method", "setMsgNoDisturb");
        args.put("typeid", typeId);
        args.put("isnodisturb", "" + noDisturb);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                enable = noDisturb;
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
