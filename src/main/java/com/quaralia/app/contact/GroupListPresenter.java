/*
 * Loads an instant-messaging plugin's group list and room list through PluginRegistry and keeps
 * them for list screens. The constructor picks the plugin type once from the session's enabled
 * features. It then builds two parallel lists, both in group-then-room order: titles holds the two
 * section headers, and grouped holds the groups and rooms lists themselves. loadItems chains two
 * plugin calls, groups first and rooms second, and each reply refills its list in place. Every
 * getter therefore keeps returning the same list objects with fresh contents.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.ListContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 即时通讯插件中的群组和讨论组
 */
public class GroupListPresenter implements ListContract.ListModel {

    private Context context;
    private String imType;
    private List<Map<String, String>> groups = new ArrayList<>();
    private List<Map<String, String>> rooms = new ArrayList<>();
    private List<Map<String, String>> titles = new ArrayList<>();
    private List<List<Map<String, String>>> grouped = new ArrayList<>();
    private Gson gson = new Gson();

    public GroupListPresenter(Context context) {
        this.context = context;
        // Feature checks run in a fixed priority: fastmsg, then qim, then ccim. If none is
        // enabled, imType stays null and loadItems fails at once.
        if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            imType = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("qim")) {
            imType = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            imType = "ccim";
        }
        Map<String, String> groupTitle = new HashMap<>();
        groupTitle.put("title", context.getString(R.string.org_im_groups));
        Map<String, String> roomTitle = new HashMap<>();
        roomTitle.put("title", context.getString(R.string.org_im_rooms));
        titles.add(groupTitle);
        titles.add(roomTitle);
        // grouped stores references to groups and rooms, not copies. fill clears and refills those
        // same lists, so grouped stays current without being rebuilt.
        grouped.add(groups);
        grouped.add(rooms);
    }

    /**
     * 群组 {groupid, groupname, introduction, photourl}
     */
    @Override
    public List<Map<String, String>> getItems() {
        return groups;
    }

    /**
     * Index 0 is the group list and index 1 the room list, matching the order of the section
     * titles.
     */
    @Override
    public List<List<Map<String, String>>> getGroupedItems() {
        return grouped;
    }

    /**
     * 分组标题 {title}
     */
    @Override
    public List<Map<String, String>> getHistory() {
        return titles;
    }

    /**
     * 讨论组 {roomid, roomname, introduction}
     */
    @Override
    public List<Map<String, String>> getFavorites() {
        return rooms;
    }

    /**
     * @param local 为true时读取插件本地数据，否则从服务端获取
     */
    @Override
    public void loadItems(final boolean local, final ResponseCallback callback) {
        // With no enabled messaging plugin, the caller gets onFailure with code -1 and no message
        // or body, and no request is sent.
        if (imType == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        // The same action string is used for both calls, so groups and rooms always come from the
        // same source: local plugin data or the server.
        final String action = local ? "localOperation" : "serverOperation";
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        PluginRegistry.getInstance().invokeActionWithData(context, imType, "provider", action, params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Groups are stored before the room request starts. If the room request
                        // then fails, groups stay filled, rooms keep their previous contents, and
                        // the caller sees only the failure.
                        fill(groups, response);
                        Map<String, String> roomParams = new HashMap<>();
                        roomParams.put("method", "getRoomList");
                        PluginRegistry.getInstance().invokeActionWithData(context, imType, "provider", action,
                                roomParams, new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onResponse(JsonObject response) {
                                        fill(rooms, response);
                                        // The caller receives the room-list response, not the
                                        // group one; both lists are already filled when it runs.
                                        callback.onResponse(response);
                                    }

                                    @Override
                                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                                        callback.onFailure(httpCode, message, errResponse);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        // A group-list failure ends the chain, so the room list is not requested.
                        callback.onFailure(httpCode, message, errResponse);
                    }
                });
    }

    /**
     * Returns the selected plugin type, which is null when no messaging feature is enabled.
     */
    @Override
    public String getTitle() {
        return imType;
    }

    private void fill(List<Map<String, String>> target, JsonObject response) {
        // The target is cleared first, so a null response, a missing infolist, or one that is not
        // a JSON array leaves the list empty rather than stale.
        target.clear();
        JsonElement list = response == null ? null : response.get("infolist");
        if (list instanceof JsonArray) {
            // Each array entry is read as a string-to-string map, and entries are added in array
            // order.
            List<Map<String, String>> items = gson.fromJson(list, new TypeToken<List<Map<String, String>>>() {
            }.getType());
            if (items != null) {
                target.addAll(items);
            }
        }
    }
}
