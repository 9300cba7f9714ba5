/*
 * Loads and holds contact details for the side-menu contract, from the local contact store and
 * from the server, through the plugin registry's "contact.provider" paths. loadUserInfo chains
 * three local calls (detail, secondary departments, department path) and answers its callback only
 * at the end, while logoutRemote refreshes the same state from the server. Both write into
 * userInfo and secondOus, which the getters return by reference. loadDetail and syncUserInfo serve
 * the signed-in user through server calls only and leave userInfo untouched.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.SideMenuContract;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人详情：本地通讯录库中的详情、兼职部门，以及服务端最新详情；
 * 无参的构造用于当前登录用户的个人详情。
 */
public class ContactDetail implements SideMenuContract.SideMenuModel {

    protected Context context;

    private String userGuid;
    private String sequenceId;
    private boolean isOffline;
    private String imType;

    /**
     * Flat string view of the latest detail response; it is replaced as a whole only when a
     * response yields at least one primitive field.
     */
    private Map<String, String> userInfo = new HashMap<>();
    /**
     * Secondary departments, rebuilt on each fill; it starts empty, so getMenuItems never returns
     * null.
     */
    private List<Map<String, String>> secondOus = new ArrayList<>();
    /**
     * Personal detail of the signed-in user; null until loadDetail succeeds.
     */
    private Map<String, String> detail;

    public ContactDetail(Context context) {
        this.context = context;
    }

    public ContactDetail(Context context, String userGuid, String sequenceId, boolean isOffline) {
        this.context = context;
        this.userGuid = userGuid;
        this.sequenceId = sequenceId;
        this.isOffline = isOffline;
        // The first enabled IM feature wins, in the order fastmsg, qim, ccim. With none enabled,
        // imType stays null, and the one-argument constructor never sets it.
        if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            imType = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("qim")) {
            imType = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            imType = "ccim";
        }
    }

    /**
     * 是否离线查看（离线时不再从服务端刷新）
     */
    @Override
    public boolean isOnline() {
        // Returns the isOffline flag passed to the four-argument constructor; it is false for the
        // one-argument constructor.
        return isOffline;
    }

    @Override
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * 兼职部门，每项的 secondouname 为部门名称
     */
    @Override
    public List<Map<String, String>> getMenuItems() {
        return secondOus;
    }

    /**
     * 所在部门的完整路径（本地组织库中有时）
     */
    @Override
    public String getUserId() {
        // Null until loadOuPath finds a department path or the loaded info itself carries the key.
        return userInfo.get("fullouname");
    }

    /**
     * 写邮件页面地址，为空时不显示邮件按钮
     */
    @Override
    public String getDisplayName() {
        // Read from configuration on each call, independent of the loaded contact.
        return ConfigStore.getConfigValue("mail-url");
    }

    /**
     * 启用的即时通讯插件，未启用时为null
     */
    @Override
    public String getAvatarUrl() {
        return imType;
    }

    /**
     * 从本地通讯录库读取详情、兼职部门和部门路径
     */
    @Override
    public void loadUserInfo(final ResponseCallback<JsonObject> callback) {
        // Uses method getContactDetailInfo and sends "userguid" and "sequenceid" only when they
        // are set.
        Map<String, String> params = idParams("getContactDetailInfo");
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(final JsonObject response) {
                        fillUserInfo(response);
                        // The userguid in the loaded detail is preferred over the constructor's,
                        // so a lookup by sequence id can still fetch secondary departments.
                        String guid = userInfo.containsKey("userguid") ? userInfo.get("userguid") : userGuid;
                        if (TextUtils.isEmpty(guid)) {
                            // With no guid at all, the secondary department and department path
                            // lookups are skipped and the detail response is returned as it is.
                            callback.onResponse(response);
                            return;
                        }
                        Map<String, String> second = new HashMap<>();
                        second.put("method", "getSecondOUList");
                        second.put("userguid", guid);
                        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", second,
                                new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onResponse(JsonObject ous) {
                                        fillSecondOus(ous.get("infolist"));
                                        // The callback always receives the original detail
                                        // response, whether the secondary department lookup
                                        // succeeds or fails.
                                        loadOuPath(response, callback);
                                    }

                                    @Override
                                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                                        loadOuPath(response, callback);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        // Only a failure of this first detail lookup reaches the caller as a
                        // failure.
                        callback.onFailure(httpCode, message, errResponse);
                    }
                });
    }

    private void loadOuPath(final JsonObject response, final ResponseCallback<JsonObject> callback) {
        // With no department guid there is no path lookup, and the callback fires right away.
        if (TextUtils.isEmpty(userInfo.get("ouguid"))) {
            callback.onResponse(response);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getOUInfo");
        params.put("ouguid", userInfo.get("ouguid"));
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject ou) {
                        // The path is stored only when it is a primitive, so a null or nested
                        // value leaves any earlier fullouname in place.
                        if (ou.has("fullouname") && ou.get("fullouname").isJsonPrimitive()) {
                            userInfo.put("fullouname", ou.get("fullouname").getAsString());
                        }
                        callback.onResponse(response);
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        // A failed path lookup still answers with the detail response, just
                        // without the path.
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * 从服务端刷新详情（同时写入本地库）
     */
    @Override
    public void logoutRemote(final ResponseCallback<JsonObject> callback) {
        // Sends the same parameters as the local lookup, this time to the server provider.
        Map<String, String> params = idParams("getContactDetailInfo");
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The server response replaces userInfo, so the department path found
                        // locally is saved first and put back afterwards.
                        String fullOuName = userInfo.get("fullouname");
                        fillUserInfo(response);
                        if (fullOuName != null) {
                            userInfo.put("fullouname", fullOuName);
                        }
                        // Secondary departments are replaced only when the response has this list;
                        // otherwise the locally loaded ones stay.
                        if (response.has("secondoulist")) {
                            fillSecondOus(response.get("secondoulist"));
                        }
                        callback.onResponse(response);
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        callback.onFailure(httpCode, message, errResponse);
                    }
                });
    }

    /**
     * 打电话、发短信后加入最近联系人
     */
    @Override
    public void logout() {
        // Nothing is recorded before details have loaded.
        if (userInfo.isEmpty()) {
            return;
        }
        // Copies every detail field and adds method addRecentContact; the callback is null, so the
        // result is ignored.
        Map<String, String> params = new HashMap<>(userInfo);
        params.put("method", "addRecentContact");
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", params, null);
    }

    // ---------------- 当前用户 ----------------

    public void loadDetail(final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getPersonalDetailInfo");
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Stores the primitive fields of the response for getDetail before the
                        // caller is told.
                        detail = toMap(response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        callback.onFailure(httpCode, message, errResponse);
                    }
                });
    }

    public Map<String, String> getDetail() {
        return detail;
    }

    public void syncUserInfo(final ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getUserInfo");
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Stores the whole response JSON in the session as the current user's
                        // info.
                        UserSession.getInstance().setUserInfo(response.toString());
                        callback.onResponse(response);
                    }

                    @Override
                    public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                        callback.onFailure(httpCode, message, errResponse);
                    }
                });
    }

    // ---------------- helpers ----------------

    private Map<String, String> idParams(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        if (userGuid != null) {
            params.put("userguid", userGuid);
        }
        if (sequenceId != null) {
            params.put("sequenceid", sequenceId);
        }
        return params;
    }

    /**
     * An empty map, from a null response or one with no primitive fields, leaves the previous info
     * in place rather than clearing it.
     */
    private void fillUserInfo(JsonObject object) {
        Map<String, String> map = toMap(object);
        if (!map.isEmpty()) {
            userInfo.clear();
            userInfo.putAll(map);
        }
    }

    private void fillSecondOus(JsonElement list) {
        // Cleared first, so a missing or non-array list leaves no secondary departments.
        secondOus.clear();
        if (list instanceof JsonArray) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    Map<String, String> ou = toMap(e.getAsJsonObject());
                    Map<String, String> item = new HashMap<>(ou);
                    // Each entry keeps all its fields and also gets a copy of ouname under
                    // secondouname.
                    item.put("secondouname", ou.get("ouname"));
                    secondOus.add(item);
                }
            }
        }
    }

    /**
     * Keeps only primitive values, as strings, and drops arrays, objects and JSON nulls. For
     * {"name":"A","age":3,"ous":[...]} the result is {name=A, age=3}.
     */
    private static Map<String, String> toMap(JsonObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return map;
    }
}
