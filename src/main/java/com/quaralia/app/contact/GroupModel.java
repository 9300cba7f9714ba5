/*
 * Keeps an in-memory cache of the user's own groups and of public groups, each paired with a
 * parallel list of member lists, and runs every group operation through one plugin service path.
 * Loading a list first fetches the groups, then fetches their members in a single request and
 * splits them by groupguid, so member list i belongs to group i. Creating, renaming, deleting,
 * removing a member and adding a member each send one request named by its "method" entry. On
 * success each one patches or reloads the cached lists before calling back with null, so callers
 * read results through the getters. Adding a member needs setKeyword to have chosen the current
 * group first.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.ResultContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupModel implements ResultContract.ResultModel {

    /**
     * Plugin path that every request in this class is sent to; the parameter map's "method" entry
     * picks the operation.
     */
    private String serviceName = "contact.provider.serverOperation";

    private Context context;

    /**
     * The user's own groups as returned by getGroupList; index i lines up with index i of
     * groupMembers, so any removal must touch both lists at the same index.
     */
    private List<Map<String, String>> groups;
    /**
     * One member list per own group, in the same order as groups; once built by applyMembers, each
     * ends with a sentinel entry whose objectguid is "add".
     */
    private List<List<Map<String, String>>> groupMembers;
    /**
     * Public groups, parallel to publicGroupMembers in the same way, but their member lists carry
     * no sentinel entry.
     */
    private List<Map<String, String>> publicGroups;
    private List<List<Map<String, String>>> publicGroupMembers;
    /**
     * Group chosen through setKeyword that loadNested adds members to; it is reset to null when an
     * add request fails.
     */
    private String groupGuid;

    private Gson gson;

    public GroupModel(Context context) {

        this.context = context;

        groups = new ArrayList<>();
        groupMembers = new ArrayList<>();

        publicGroups = new ArrayList<>();
        publicGroupMembers = new ArrayList<>();

        gson = new Gson();
    }

    /**
     * 我的群组
     */
    @Override
    public List<Map<String, String>> getFirstList() {
        // Returns the live list rather than a copy, so it reflects every later reload or in-place
        // edit made by the request handlers below.
        return groups;
    }

    /**
     * 公共群组
     */
    @Override
    public List<Map<String, String>> getSecondList() {
        return publicGroups;
    }

    /**
     * 我的群组成员
     */
    @Override
    public List<List<Map<String, String>>> getNestedList() {
        // Outer list is parallel to getFirstList; entry i holds the members of group i plus the
        // trailing sentinel.
        return groupMembers;
    }

    /**
     * 公共群组成员
     */
    @Override
    public List<List<Map<String, String>>> getGroups() {
        return publicGroupMembers;
    }

    /**
     * 获取我的群组
     */
    @Override
    public void loadFirst(ResponseCallback callback) {
        // The callback gets null on success only after the group list and, if it is non-empty, the
        // member lists are rebuilt.
        fetchGroups(false, callback);
    }

    /**
     * 获取公共群组
     */
    @Override
    public void loadSecond(ResponseCallback callback) {
        fetchGroups(true, callback);
    }

    /**
     * 创建群组
     * 
     * @param groupname 名称
     */
    @Override
    public void search(String groupname, ResponseCallback callback) {

        // Sends addMyGroup with the given name; success does not insert locally but reloads the
        // whole own-group list.
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroup");
        params.put("groupname", groupname);

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                // The caller's callback is handed on, so it fires only after the reload and
                // reports the reload's outcome, including a reload failure.
                loadFirst(callback);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }

    /**
     * 修改群组名称
     */
    @Override
    public void searchBy(String keyword, String groupname, ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "editMyGroup");
        // keyword is sent as the guid of the group to rename.
        params.put("groupguid", keyword);
        params.put("groupname", groupname);

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                // Patches only the cached name of the first group with that guid, with no reload;
                // if no cached group matches, the cache is left as it was and success is still
                // reported.
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(keyword, groups.get(i).get("groupguid"))) {
                        groups.get(i).put("groupname", groupname);
                        break;
                    }
                }

                if (callback != null) {
                    // Callers get null and read the new name back through getFirstList.
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }


    /**
     * 解散群组
     */
    @Override
    public void loadSecondBy(String groupguid, ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroup");
        params.put("groupguid", groupguid);

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                // Finds the deleted group's index and removes that index from both groups and
                // groupMembers so they stay parallel; a guid not in the cache leaves both lists
                // untouched.
                int index = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(groupguid, groups.get(i).get("groupguid"))) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    groups.remove(index);
                    groupMembers.remove(index);
                }

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }

    /**
     * 退出指定群组中指定的成员
     */
    @Override
    public void loadSecondFiltered(String groupguid, String objectguid, ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroupMember");
        params.put("groupguid", groupguid);
        params.put("objectguid", objectguid);

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                // Looks up the group's index first, then removes only the first entry in its
                // member list whose objectguid matches.
                int index = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(groupguid, groups.get(i).get("groupguid"))) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    for (int i = 0; i < groupMembers.get(index).size(); i++) {
                        if (TextUtils.equals(objectguid, groupMembers.get(index).get(i).get("objectguid"))) {
                            groupMembers.get(index).remove(i);
                            break;
                        }
                    }
                }

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }

    /**
     * 添加指定的成员
     */
    @Override
    public void loadNested(String objectguid, ResponseCallback callback) {

        // setKeyword must have chosen the target group; otherwise the call fails with code -1
        // before any request is sent.
        if (groupGuid == null) {
            callback.onFailure(-1, null, null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroupMember");
        params.put("groupguid", groupGuid);
        params.put("objectguid", objectguid);

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                // 添加成功后 获取当前群组的成员 刷新一下
                Map<String, String> params = new HashMap<>();
                // After the add succeeds, the members of the current group are fetched again
                // instead of being inserted locally; the empty type asks for the own-group
                // variant.
                params.put("method", "getGroupMemberList");
                params.put("type", "");
                params.put("groupguid", groupGuid);

                PluginRegistry.getInstance().invokeByPath(context, serviceName, params,
                    new ResponseCallback<JsonObject>() {

                        @Override
                        public void onResponse(JsonObject jsonObject) {
                            handleSuccess(jsonObject);
                        }

                        public void handleSuccess(JsonObject jsonObject) {

                            List<Map<String, String>> userlist;
                            // A missing or non-array userlist is treated as an empty member list.
                            if (jsonObject.get("userlist") instanceof JsonArray) {
                                userlist = gson.fromJson(jsonObject.getAsJsonArray("userlist"),
                                    new TypeToken<List<Map<String, String>>>() {}.getType());
                            } else {
                                userlist = new ArrayList<>();
                            }

                            // The loop has no break, so every cached group with that guid gets its
                            // member list replaced; the sentinel is appended again because clear()
                            // removed it.
                            for (int i = 0; i < groups.size(); i++) {

                                if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                                    groupMembers.get(i).clear();
                                    groupMembers.get(i).addAll(userlist);

                                    // 末尾加入"添加人员"项
                                    Map<String, String> add = new HashMap<>();
                                    add.put("objectname", "添加人员");
                                    add.put("objectguid", "add");
                                    add.put("groupguid", groupGuid);
                                    groupMembers.get(i).add(add);
                                }
                            }

                            if (callback != null) {
                                callback.onResponse(null);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorDesc, ext);
                            }
                        }
                    });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {

                // With groupGuid cleared, later loadNested calls fail with -1 until setKeyword
                // picks a group again.
                groupGuid = null;

                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }

    /**
     * 设置当前群组
     */
    @Override
    public void setKeyword(String keyword) {
        // Only stores the guid; no request is made.
        this.groupGuid = keyword;
    }

    /**
     * 获取群组列表
     */
    private void fetchGroups(final boolean isPublic, final ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        // "public" selects public groups and an empty string selects the user's own groups;
        // fetchGroupMembers uses the same convention.
        params.put("type", isPublic ? "public" : "");

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                // If the response has no grouplist array, getAsJsonArray yields null and Gson
                // returns null for it, so success is reported and the cached lists stay untouched.
                List<Map<String, String>> grouplist = gson.fromJson(jsonObject.getAsJsonArray("grouplist"),
                    new TypeToken<List<Map<String, String>>>() {}.getType());

                if (grouplist == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                    return;
                }

                if (isPublic) {

                    // Member lists are cleared before the groups are replaced because applyMembers
                    // only appends; without this, member lists from an earlier load would sit
                    // ahead of the new ones and break the index pairing.
                    publicGroupMembers.clear();
                    publicGroups.clear();
                    publicGroups.addAll(grouplist);
                    // With no groups there are no members to fetch, so the callback fires here.
                    if (publicGroups.isEmpty()) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    } else {
                        // Passes a null groupguid, so one member request covers the whole list and
                        // applyMembers splits the result by each user's groupguid.
                        fetchGroupMembers(isPublic, null, callback);
                    }
                } else {

                    groupMembers.clear();
                    groups.clear();
                    groups.addAll(grouplist);
                    if (groups.isEmpty()) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    } else {
                        fetchGroupMembers(isPublic, null, callback);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }

    /**
     * 获取群组的用户列表
     */
    private void fetchGroupMembers(final boolean isPublic, final String groupguid, final ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        params.put("type", isPublic ? "public" : "");
        // groupguid may be null, as fetchGroups passes it; HashMap stores the null value as is.
        params.put("groupguid", groupguid);

        PluginRegistry.getInstance().invokeByPath(context, serviceName, params, new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JsonObject jsonObject) {

                List<Map<String, String>> userlist;
                if (jsonObject.get("userlist") instanceof JsonArray) {
                    userlist = gson.fromJson(jsonObject.getAsJsonArray("userlist"),
                        new TypeToken<List<Map<String, String>>>() {}.getType());
                } else {
                    userlist = new ArrayList<>();
                }

                applyMembers(isPublic, userlist);

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject ext) {

                // applyMembers still runs on failure with a null list: the public lists are
                // emptied, while each own group gets a member list holding only the sentinel, so
                // groups and groupMembers keep equal length.
                applyMembers(isPublic, null);

                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, ext);
                }
            }
        });
    }

    /**
     * 设置群组
     */
    private void applyMembers(boolean isPublic, List<Map<String, String>> userlist) {

        // Builds one member list per group, in group order, by moving each matching user out of
        // userlist. Because matched users are removed, each user lands in at most one group and
        // later groups scan fewer entries. Example: groups A and B with users u1(A), u2(B), u3(A)
        // give A = [u1, u3] and B = [u2], and each own-group list also ends with its sentinel.
        // Users whose groupguid matches no group are dropped, and userlist is modified in place.
        if (isPublic) {
            if (userlist != null) {

                for (Map<String, String> group : publicGroups) {

                    String groupS = group.get("groupguid");

                    List<Map<String, String>> members = new ArrayList<>();

                    Iterator<Map<String, String>> it = userlist.iterator();
                    while (it.hasNext()) {
                        Map<String, String> user = it.next();
                        if (TextUtils.equals(groupS, user.get("groupguid"))) {
                            members.add(user);
                            it.remove();
                        }
                    }

                    publicGroupMembers.add(members);
                }
            } else {

                // A null userlist on the public side also discards the public groups, so callers
                // see an empty public list.
                publicGroups.clear();
                publicGroupMembers.clear();
            }
        } else {

            for (Map<String, String> group : groups) {
                String groupguid = group.get("groupguid");

                List<Map<String, String>> members = new ArrayList<>();
                if (userlist != null) {
                    Iterator<Map<String, String>> it = userlist.iterator();
                    while (it.hasNext()) {
                        Map<String, String> user = it.next();
                        if (TextUtils.equals(groupguid, user.get("groupguid"))) {
                            members.add(user);
                            it.remove();
                        }
                    }
                }

                // 末尾加入"添加人员"项
                Map<String, String> add = new HashMap<>();
                add.put("objectname", "添加人员");
                add.put("objectguid", "add");
                // The sentinel carries its group's guid in the same key that real members use.
                add.put("groupguid", groupguid);
                members.add(add);

                groupMembers.add(members);
            }
        }
    }
}
