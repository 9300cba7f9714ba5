/*
 * Backs the message screen with two lists. remoteMsgs holds categories taken from the "message"
 * plugin's getLastMsg infolist, and localMsgs holds sessions taken from the IM plugin's local
 * getLastMsg. Each list is rebuilt only when the infolist JSON differs from the last string seen,
 * then sorted by sortMsgList with pinned entries first and newest first. The position-based
 * methods send a plugin request built from the entry at that index. Their callbacks update or
 * remove the same captured index, and they touch local state only after the plugin replies.
 * getUnreadCount adds up tips across both lists for entries whose isenable is 1.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListPresenter implements MessageContract.MessageModel {
    /**
     * IM sessions; the keys read here are chatid, chattype, istop, tips and isenable.
     */
    private List<Map<String, Object>> localMsgs;
    /**
     * Message categories, read through typeid, istop, isenable, tips and sendtime.
     */
    private List<Map<String, Object>> remoteMsgs;
    private Context context;
    private Gson gson;
    /**
     * Cleared by the first loadUnread, which sends that call to the local store.
     */
    private boolean firstLoad = true;
    /**
     * The last local infolist JSON; an identical reply skips the rebuild.
     */
    private String localListJson;
    /**
     * The last remote infolist JSON; an identical reply skips the rebuild and reports false.
     */
    private String remoteListJson;
    private String imChannel;
    private String mqttChannel;

    public MessageListPresenter(Context context) {
        this.context = context;
        this.gson = new Gson();
        localMsgs = new ArrayList<>();
        remoteMsgs = new ArrayList<>();
        // The IM check order is fastmsg, then qim, then ccim; the first enabled feature wins.
        if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            imChannel = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("qim")) {
            imChannel = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            imChannel = "ccim";
        }

        // Without the "message" feature mqttChannel stays null, and the remote loads and push
        // registration do nothing.
        if (UserSession.getInstance().isFeatureEnabled("message")) {
            mqttChannel = "message";
        }
    }

    /**
     * 当前启用的IM插件
     */
    @Override
    public String getCategory() {
        return imChannel;
    }

    @Override
    public List<Map<String, Object>> getMessages() {
        return remoteMsgs;
    }

    @Override
    public List<Map<String, Object>> getFilteredMessages() {
        return localMsgs;
    }

    /**
     * 获取最后一条消息
     * 第一次查本地，之后请求服务器
     */
    @Override
    public void loadUnread(ResponseCallback<Boolean> callback) {
        // The first call reads the message plugin's local store, and every later call asks its
        // server.
        if (firstLoad) {
            firstLoad = false;
            loadLastMsgMqtt(true, callback);
        } else {
            loadLastMsgMqtt(false, callback);
        }
    }

    /**
     * 获取本地IM最新消息
     */
    @Override
    public void loadMore(ResponseCallback callback) {
        // Without an IM channel the callback gets null so the caller can carry on.
        if (!TextUtils.isEmpty(imChannel)) {
            // 配置了IM插件
            loadLastLocalMsg(callback);
        } else {
            // 无IM插件
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    /**
     * 本地单聊信息中的头像
     */
    @Override
    public void setRead(boolean force, ResponseCallback callback) {
        // Builds a list like "12;34;" from single-chat sessions (chattype "1"). Ids that already
        // have a cached photo are skipped unless force is true.
        String chatIds = "";
        for (Map<String, Object> msg : localMsgs) {
            String id = msg.get("chatid").toString();
            if ("1".equals(msg.get("chattype").toString())) {
                if (force || TextUtils.isEmpty(UserSession.getInstance().getPhotoCache().get(id))) {
                    chatIds += (id + ";");
                }
            }
        }

        // If no ids were collected, no request is sent and the callback is never called.
        if (!"".equals(chatIds)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getUserInfoList");
            params.put("sequenceid", chatIds);

            PluginRegistry.getInstance().invokeByPath(context,
                    "contact.provider.serverOperation",
                    params, new ResponseCallback() {
                        @Override
                        public void onResponse(Object value) {
                            handleResponse((JsonObject) value);
                        }

                        public void handleResponse(JsonObject data) {
                            boolean isUpdate = false;
                            // A reply without an infolist array caches nothing and ends in
                            // onFailure(-1).
                            if (data.has("infolist") && data.get("infolist") instanceof JsonArray) {
                                JsonArray array = data.get("infolist").getAsJsonArray();
                                for (int i = 0; i < array.size(); i++) {
                                    JsonObject object = array.get(i).getAsJsonObject();
                                    String sequenceid = "";
                                    String photourl = "";
                                    if (object.has("sequenceid")) {
                                        sequenceid = object.get("sequenceid").getAsString();
                                    }
                                    if (object.has("photourl")) {
                                        photourl = UserSession.getInstance().resolveUrl(object.get("photourl").getAsString());
                                    }

                                    // Only entries with both an id and a resolved photo URL are
                                    // cached. Success is reported if at least one entry was
                                    // cached; otherwise onFailure(-1, null, null) is called.
                                    if ((!TextUtils.isEmpty(sequenceid)) && (!TextUtils.isEmpty(photourl))) {
                                        UserSession.getInstance().cachePhoto(sequenceid, photourl);// 缓存头像
                                        isUpdate = true;
                                    }
                                }
                            }

                            if (callback != null) {
                                if (isUpdate) {
                                    callback.onResponse(null);
                                } else {
                                    callback.onFailure(-1, null, null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg,
                                              @Nullable JsonObject errorData) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg, errorData);
                            }
                        }
                    });
        }
    }

    /**
     * 获取离线消息
     */
    @Override
    public void refreshMessages() {
        // This call has no callback, so its result is not observed here.
        if (!TextUtils.isEmpty(imChannel)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getOfflineMsg");
            PluginRegistry.getInstance().invokeActionWithData(context,
                    imChannel,
                    "provider",
                    "serverOperation",
                    params, null);
        }
    }

    /**
     * 切换置顶
     */
    @Override
    public void loadPage(int position, ResponseCallback callback) {
        final int index = position;
        // A stored 0 becomes 1, and any other parsed value becomes 0; the new value is sent as
        // istop.
        int istop = ParseUtil.toInt(remoteMsgs.get(index).get("istop")) == 0 ? 1 : 0;
        final int flag = istop;

        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        // A category without a typeid is sent with an empty typeid.
        params.put("typeid", remoteMsgs.get(position).containsKey("typeid") ? remoteMsgs.get(position).get("typeid").toString() : "");
        params.put("istop", istop + "");
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object value) {
                handleResponse((JsonObject) value);
            }

            public void handleResponse(JsonObject data) {
                // The list is re-sorted after the flag changes, so the pinned category moves among
                // the other pinned ones.
                remoteMsgs.get(index).put("istop", flag);
                sortMsgList(remoteMsgs);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * 注册MQTT推送
     */
    @Override
    public void loadStatus(ResponseCallback callback) {
        // The callback argument is never invoked; the registration result is not observed here.
        if (mqttChannel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "registerMqttPush");
            PluginRegistry.getInstance().invokeByPath(
                    context,
                    mqttChannel + ".provider.serverOperation",
                    params, null);
        }
    }

    /**
     * 切换免打扰
     */
    @Override
    public void deleteMessage(int position, ResponseCallback callback) {
        final int index = position;
        // A missing isenable counts as 1. The value is flipped (1 becomes 0, anything else becomes
        // 1), so the first toggle of a category without the key sends isnodisturb=0 and then
        // stores isenable 0.
        int isenable = 1;
        if (remoteMsgs.get(index).containsKey("isenable")) {
            isenable = ParseUtil.toInt(remoteMsgs.get(index).get("isenable"));
        }
        isenable = isenable == 1 ? 0 : 1;
        final int flag = isenable;

        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", remoteMsgs.get(position).containsKey("typeid") ? remoteMsgs.get(position).get("typeid").toString() : "");
        params.put("isnodisturb", flag + "");
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object value) {
                handleResponse((JsonObject) value);
            }

            public void handleResponse(JsonObject data) {
                // No re-sort is needed here, because the order depends only on istop and sendtime.
                remoteMsgs.get(index).put("isenable", flag);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * 本地会话切换置顶
     */
    @Override
    public void markRead(int position, ResponseCallback callback) {
        final int index = position;
        // Uses the same rule as loadPage: 0 becomes 1 and anything else becomes 0. This request
        // goes to the IM plugin's local store, keyed by chatid and chattype, and sends the flag as
        // state.
        int istop = ParseUtil.toInt(this.localMsgs.get(position).get("istop")) == 0 ? 1 : 0;
        final int flag = istop;

        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        params.put("sequenceid", this.localMsgs.get(position).get("chatid").toString());
        params.put("usertype", this.localMsgs.get(position).get("chattype").toString());// 用户类型，单聊和群聊
        params.put("state", istop + "");
        PluginRegistry.getInstance().invokeActionWithData(context, imChannel, "provider", "localOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object value) {
                handleResponse((JsonObject) value);
            }

            public void handleResponse(JsonObject data) {
                localMsgs.get(index).put("istop", flag);
                sortMsgList(localMsgs);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * 忽略本地会话未读
     */
    @Override
    public void archiveMessage(int position, ResponseCallback callback) {
        // Only tips is reset locally, which removes this session's share from getUnreadCount.
        final int index = position;

        Map<String, String> params = new HashMap<>();
        params.put("method", "ignoreMsg");
        params.put("sequenceid", this.localMsgs.get(position).get("chatid").toString());
        params.put("usertype", this.localMsgs.get(position).get("chattype").toString());// 用户类型，单聊和群聊
        PluginRegistry.getInstance().invokeActionWithData(context, imChannel, "provider", "localOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object value) {
                handleResponse((JsonObject) value);
            }

            public void handleResponse(JsonObject data) {
                // 清空未读
                localMsgs.get(index).put("tips", 0);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * 删除该分类的消息
     */
    @Override
    public void deleteAll(int position, ResponseCallback callback) {
        // An empty remote list fails at once with code 0 and the status_data_error text. Otherwise
        // position must be a valid index into remoteMsgs.
        if (remoteMsgs.size() != 0) {
            final int index = position;
            Map<String, String> params = new HashMap<>();
            params.put("method", "deleteMsgByTypeId");
            params.put("typeid", remoteMsgs.get(index).containsKey("typeid") ? remoteMsgs.get(index).get("typeid").toString() : "");
            PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", params, new ResponseCallback() {
                @Override
                public void onResponse(Object value) {
                    handleResponse((JsonObject) value);
                }

                public void handleResponse(JsonObject data) {
                    remoteMsgs.remove(index);
                    if (callback != null) {
                        // Unlike the other actions, this one passes the plugin's reply on to the
                        // caller.
                        callback.onResponse(data);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, errorData);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(0, context.getString(R.string.status_data_error), null);
            }
        }
    }

    /**
     * 删除最近会话
     */
    @Override
    public void forwardMessage(int position, ResponseCallback callback) {
        final int index = position;

        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecent");
        // The session is identified to the IM plugin by chatid and chattype, both of which must be
        // present.
        params.put("sequenceid", localMsgs.get(index).get("chatid").toString());
        params.put("usertype", localMsgs.get(index).get("chattype").toString());
        PluginRegistry.getInstance().invokeActionWithData(context,
                imChannel,
                "provider",
                "localOperation",
                params, new ResponseCallback() {
                    @Override
                    public void onResponse(Object value) {
                        handleResponse((JsonObject) value);
                    }

                    public void handleResponse(JsonObject data) {
                        localMsgs.remove(index);
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg, errorData);
                        }
                    }
                });
    }

    /**
     * 计算红点
     */
    @Override
    public int getUnreadCount() {
        // Only entries whose isenable parses to 1 count. For example, tips 3 with isenable 1 and
        // tips 5 with isenable 0 give a sum of 3.
        int sum = 0;
        for (Map<String, Object> msg : remoteMsgs) {
            if (ParseUtil.toInt(msg.get("isenable")) == 1) {
                sum += ParseUtil.toInt(msg.get("tips"));
            }
        }
        for (Map<String, Object> msg : localMsgs) {
            if (ParseUtil.toInt(msg.get("isenable")) == 1) {
                sum += ParseUtil.toInt(msg.get("tips"));
            }
        }
        return sum;
    }

    private void loadLastMsgMqtt(boolean local, ResponseCallback<Boolean> callback) {
        if (mqttChannel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getLastMsg");
            // The path becomes "message.provider.localOperation" or
            // "message.provider.serverOperation".
            String action = mqttChannel + ".provider.";
            if (local) {
                action += "localOperation";
            } else {
                action += "serverOperation";
            }
            PluginRegistry.getInstance().invokeByPath(
                    context,
                    action,
                    params, new ResponseCallback() {
                        @Override
                        public void onResponse(Object value) {
                            handleResponse((JsonObject) value);
                        }

                        public void handleResponse(JsonObject data) {
                            // If infolist is missing or not an array, the reply is handled as
                            // onFailure(-1, null, data).
                            if (data != null && data.get("infolist") instanceof JsonArray) {
                                JsonArray array = data.getAsJsonArray("infolist");
                                String json = array.toString();
                                boolean flag = false;
                                // The callback always receives a flag, which is true only when the
                                // list changed and was rebuilt.
                                if (remoteListJson == null || (!TextUtils.equals(remoteListJson, json))) {
                                    flag = true;
                                    remoteListJson = json;
                                    List<Map<String, Object>> msgs = gson.fromJson(
                                            array,
                                            new TypeToken<List<Map<String, Object>>>() {
                                            }.getType());
                                    remoteMsgs.clear();
                                    remoteMsgs.addAll(msgs);
                                    sortMsgList(remoteMsgs);
                                }
                                if (callback != null) {
                                    callback.onResponse(flag);
                                }
                            } else {
                                onFailure(-1, null, data);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg, errorData);
                            }
                        }
                    });
        } else {
            // Without the message feature the callback gets false, meaning nothing changed.
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    private void loadLastLocalMsg(ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        PluginRegistry.getInstance().invokeActionWithData(context,
                imChannel,
                "provider",
                "localOperation",
                params, new ResponseCallback() {
                    @Override
                    public void onResponse(Object value) {
                        handleResponse((JsonObject) value);
                    }

                    public void handleResponse(JsonObject data) {
                        // infolist is read without a check. An unchanged list gets no callback at
                        // all, so callers hear back only on a change or a failure.
                        JsonArray array = data.getAsJsonArray("infolist");
                        String json = array.toString();
                        if (localListJson == null || (!TextUtils.equals(localListJson, json))) {
                            localListJson = json;
                            List<Map<String, Object>> msgs = gson.fromJson(
                                    array,
                                    new TypeToken<List<Map<String, Object>>>() {
                                    }.getType());
                            localMsgs.clear();
                            localMsgs.addAll(msgs);
                            sortMsgList(localMsgs);

                            if (callback != null) {
                                callback.onResponse(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg, errorData);
                        }
                    }
                });
    }

    private void sortMsgList(List<Map<String, Object>> list) {
        if (list != null) {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMaps((Map<String, Object>) o1, (Map<String, Object>) o2);
                }

                public int compareMaps(Map<String, Object> o1, Map<String, Object> o2) {
                    // A higher istop sorts first. Ties are ordered by sendtime compared as text in
                    // descending order, so "3" comes before "20", and an entry with no sendtime
                    // ("") comes last.
                    int top1 = ParseUtil.toIntWithDefault(o1.get("istop"), 0);
                    int top2 = ParseUtil.toIntWithDefault(o2.get("istop"), 0);
                    String value1 = o1.containsKey("sendtime") ? o1.get("sendtime").toString() : "";
                    String value2 = o2.containsKey("sendtime") ? o2.get("sendtime").toString() : "";
                    if (top1 != top2) {
                        return top2 - top1;
                    } else {
                        return value2.compareTo(value1);
                    }
                }
            });
        }
    }
}
