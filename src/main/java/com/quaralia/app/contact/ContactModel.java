/*
 * Holds two lists for a contacts screen and fills them through plugin provider calls: the
 * department path (parentOuList) and the current departments/people or recent contacts
 * (contactList). Each loader replaces its list's contents in place and then calls the caller's
 * callback with null, so the UI rereads the lists through getItems and getCachedItems. saveItem
 * chains two steps: loadUserInfo runs first, then it fetches departments and users and extends or
 * trims the path with updateParentOuPath. Provider failures are passed to the callback unchanged.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.ItemContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactModel implements ItemContract.ItemModel {
    private Context context;

    /**
     * 当前部门的上级部门路径.
     */
    private List<Map<String, String>> parentOuList;

    /**
     * 当前显示的部门与人员列表.
     */
    private List<Map<String, String>> contactList;

    private Gson gson;

    public ContactModel(Context context) {
        this.context = context;
        parentOuList = new ArrayList<>();
        contactList = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public List<Map<String, String>> getItems() {
        // Returns the live list, not a copy, so later loads change what the caller holds.
        return parentOuList;
    }

    @Override
    public List<Map<String, String>> getCachedItems() {
        return contactList;
    }

    /**
     * 删除指定位置的最近联系人.
     *
     * @param position
     * @param callback
     */
    @Override
    public void loadPage(int position, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteRecentContacts");
        // position must be a valid index in contactList. The same index is removed again when the
        // response arrives, so the list must not change in between.
        params.put("userguid", contactList.get(position).get("userguid"));

        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The local entry is removed only after the provider reports success; on failure
                // contactList is left as it was.
                contactList.remove(position);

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
     * 加载上级部门列表.
     *
     * @param ouGuid
     * @param callback
     */
    public void loadParentOus(String ouGuid, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getParentOUList");
        params.put("ouguid", ouGuid);
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<Map<String, String>> tempList = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                parentOuList.clear();
                parentOuList.addAll(tempList);
                // The path is stored in the reverse of the order the server sends it.
                Collections.reverse(parentOuList);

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
     * 加载最近联系人.
     *
     * @param callback
     */
    @Override
    public void loadAll(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getRecentContacts");
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {

                List<Map<String, String>> tempList = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                // Clearing and refilling, rather than assigning a new list, keeps references
                // already handed out by getCachedItems valid.
                contactList.clear();
                contactList.addAll(tempList);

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
     * 先刷新用户信息，再加载指定部门下的部门与人员列表. type 为 0 时从本地加载，否则从服务端加载.
     *
     * @param type
     * @param params
     * @param callback
     */
    @Override
    public void saveItem(final int type, final Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        loadUserInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    // When loadUserInfo skips the server call, data is null and the existing
                    // session user info is kept.
                    UserSession.getInstance().setUserInfo(data.toString());
                }
                String ouGuid = "";
                if (params != null) {
                    ouGuid = params.get("ouguid");
                }

                String userouguid = UserSession.getInstance().getUserInfo().optString("ouguid");

                String queryOuGuid = "";
                if (!TextUtils.isEmpty(ouGuid)) {
                    queryOuGuid = ouGuid.equals(userouguid) ? userouguid : ouGuid;
                    params.put("ouguid", queryOuGuid);
                }

                Map<String, String> paramsTmp = new HashMap<String, String>();
                paramsTmp.put("method", "getOUAndUserList");
                // An empty ouGuid, or null params, sends an empty "ouguid" to the provider.
                paramsTmp.put("ouguid", queryOuGuid);

                // type 0 selects the local provider; any other value selects the server provider.
                String provider = type == 0 ? "contact.provider.localOperation" : "contact.provider.serverOperation";
                PluginRegistry.getInstance().invokeByPath(context, provider, paramsTmp, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        List<Map<String, String>> ouTempList = gson.fromJson(data.getAsJsonArray("oulist"), new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                        List<Map<String, String>> userTempList = gson.fromJson(data.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                        }.getType());

                        contactList.clear();
                        // When the resource string contact_user_top is "1", people are listed
                        // before departments; otherwise departments come first.
                        if ("1".equals(context.getString(R.string.contact_user_top))) {
                            contactList.addAll(userTempList);
                            contactList.addAll(ouTempList);
                        } else {
                            contactList.addAll(ouTempList);
                            contactList.addAll(userTempList);
                        }

                        // Runs only after contactList is refilled, so the path and the list change
                        // together.
                        updateParentOuPath(params);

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

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });

    }

    public void loadUserInfo(ResponseCallback<JsonObject> callback) {
        // When the "contact" feature is off, the callback is answered immediately with null, on
        // the caller's thread.
        if (UserSession.getInstance().isFeatureEnabled("contact")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "getUserInfo");
            PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params, callback);
        } else {
            if (callback != null) {
                callback.onResponse(null);
            }
        }
    }

    private void updateParentOuPath(Map<String, String> location) {
        if (parentOuList == null) {
            return;
        }

        // indexOf compares maps by content, so a location with equal keys and values matches an
        // existing entry.
        int index = parentOuList.indexOf(location);
        //region 1.若存在指定位置，则回退到该位置.2.若不存在指定位置，则增加位置.
        if (index > -1) {
            // Found: the path is cut back to that entry, inclusive. For example, [A, B, C] with
            // location equal to B becomes [A, B].
            if (parentOuList.size() > 1) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>(parentOuList.subList(0, index + 1));
                parentOuList.clear();
                parentOuList.addAll(list);
            }
        } else {
            // Not found: the location is appended as the new last step. A null location, from
            // saveItem without params, leaves the path unchanged.
            if (location != null) {
                parentOuList.add(location);
            }
        }
        //endregion
    }
}
