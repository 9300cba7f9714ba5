package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选人控件的选择状态：已选人员、部门、群组、讨论组，各选人页面共用一份。
 */
public class SelectionManager {

    private static SelectionManager instance;

    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /**
     * 已选人员（含 userguid 或 sequenceid）
     */
    public final List<Map<String, String>> personList = new ArrayList<>();
    /**
     * 已选部门（ouguid、ouname、usercount）
     */
    public final List<Map<String, String>> ouList = new ArrayList<>();
    /**
     * 已选群组（groupid、groupname）
     */
    public final List<Map<String, String>> groupList = new ArrayList<>();
    /**
     * 已选讨论组（roomid、roomname）
     */
    public final List<Map<String, String>> roomList = new ArrayList<>();

    /**
     * 单选：选中一项后立即确定
     */
    public boolean singleSelect = false;
    /**
     * 隐藏复选框
     */
    public boolean hideCheckBox = false;

    private boolean groupEnable = false;
    private int maxCount = DEFAULT_MAX_COUNT;
    private final List<String> excludedGuids = new ArrayList<>();

    public static final int DEFAULT_MAX_COUNT = 500;

    private SelectionManager() {
    }

    /**
     * 开始一次新的选择：清空已选内容并恢复默认设置
     *
     * @param singleSelect  是否单选
     * @param selectedUsers 已选人员 JSON 数组（可为空）
     * @param excludedGuids 不可选人员的 guid JSON 数组（可为空）
     */
    public void start(boolean singleSelect, String selectedUsers, String excludedGuids) {
        resetState();
        this.singleSelect = singleSelect;
        this.hideCheckBox = false;
        this.groupEnable = false;
        this.maxCount = singleSelect ? 1 : DEFAULT_MAX_COUNT;
        this.excludedGuids.clear();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(excludedGuids)) {
            List<String> guids = gson.fromJson(excludedGuids, new TypeToken<List<String>>() {
            }.getType());
            if (guids != null) {
                this.excludedGuids.addAll(guids);
            }
        }
        if (!TextUtils.isEmpty(selectedUsers)) {
            List<Map<String, String>> users = gson.fromJson(selectedUsers, new TypeToken<List<Map<String, String>>>() {
            }.getType());
            if (users != null) {
                addUsers(users);
            }
        }
    }

    public void setGroupEnable(boolean groupEnable) {
        this.groupEnable = groupEnable;
    }

    public boolean isGroupEnable() {
        return groupEnable;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    //<editor-fold desc="人员">

    public void addUser(Map<String, String> user) {
        if (singleSelect) {
            clearSelection();
        }
        if (!isSelected(user)) {
            personList.add(user);
        }
    }

    public void removeUser(Map<String, String> user) {
        int index = indexOfUser(user);
        if (index >= 0) {
            personList.remove(index);
        }
    }

    public void addUsers(List<Map<String, String>> users) {
        for (Map<String, String> user : users) {
            if (!isExcluded(user.get("userguid"), user.get("sequenceid"))) {
                addUser(user);
            }
        }
    }

    public void removeUsers(List<Map<String, String>> users) {
        for (Map<String, String> user : users) {
            removeUser(user);
        }
    }

    public boolean isSelected(Map<String, String> user) {
        return indexOfUser(user) >= 0;
    }

    private int indexOfUser(Map<String, String> user) {
        String userguid = user.get("userguid");
        String sequenceid = user.get("sequenceid");
        for (int i = 0; i < personList.size(); i++) {
            Map<String, String> selected = personList.get(i);
            if (!TextUtils.isEmpty(userguid)) {
                if (TextUtils.equals(userguid, selected.get("userguid"))) {
                    return i;
                }
            } else if (!TextUtils.isEmpty(sequenceid) && TextUtils.equals(sequenceid, selected.get("sequenceid"))) {
                return i;
            }
        }
        return -1;
    }

    public boolean isExcluded(String userguid, String sequenceid) {
        return (!TextUtils.isEmpty(userguid) && excludedGuids.contains(userguid))
                || (!TextUtils.isEmpty(sequenceid) && excludedGuids.contains(sequenceid));
    }

    //</editor-fold>

    //<editor-fold desc="部门">

    public void addOu(Map<String, String> ou) {
        if (!isOuSelected(ou.get("ouguid"))) {
            ouList.add(ou);
        }
    }

    public void removeOu(Map<String, String> ou) {
        String ouguid = ou.get("ouguid");
        for (int i = ouList.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(ouguid, ouList.get(i).get("ouguid"))) {
                ouList.remove(i);
            }
        }
    }

    public void addOus(List<Map<String, String>> ous) {
        for (Map<String, String> ou : ous) {
            addOu(ou);
        }
    }

    public void removeOus(List<Map<String, String>> ous) {
        for (Map<String, String> ou : ous) {
            removeOu(ou);
        }
    }

    public boolean isOuSelected(String ouguid) {
        for (Map<String, String> ou : ouList) {
            if (TextUtils.equals(ouguid, ou.get("ouguid"))) {
                return true;
            }
        }
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="群组、讨论组">

    /**
     * 选中一个会话对象：讨论组、群组或人员
     */
    public void addSequence(Map<String, String> item) {
        if (item.containsKey("roomid")) {
            if (singleSelect) {
                clearSelection();
            }
            if (indexOf(roomList, "roomid", item.get("roomid")) < 0) {
                roomList.add(item);
            }
        } else if (item.containsKey("groupid")) {
            if (singleSelect) {
                clearSelection();
            }
            if (indexOf(groupList, "groupid", item.get("groupid")) < 0) {
                groupList.add(item);
            }
        } else {
            addUser(item);
        }
    }

    public void removeSequence(Map<String, String> item) {
        if (item.containsKey("roomid")) {
            int index = indexOf(roomList, "roomid", item.get("roomid"));
            if (index >= 0) {
                roomList.remove(index);
            }
        } else if (item.containsKey("groupid")) {
            int index = indexOf(groupList, "groupid", item.get("groupid"));
            if (index >= 0) {
                groupList.remove(index);
            }
        } else {
            removeUser(item);
        }
    }

    public boolean isGroupMemberSelected(Map<String, String> item) {
        if (item.containsKey("roomid")) {
            return indexOf(roomList, "roomid", item.get("roomid")) >= 0;
        } else if (item.containsKey("groupid")) {
            return indexOf(groupList, "groupid", item.get("groupid")) >= 0;
        }
        return isSelected(item);
    }

    private static int indexOf(List<Map<String, String>> list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(value, list.get(i).get(key))) {
                return i;
            }
        }
        return -1;
    }

    //</editor-fold>

    /**
     * 全选：人员、群组/讨论组、部门分别放入对应列表
     */
    public void selectAll(List<Map<String, String>> items) {
        for (Map<String, String> item : items) {
            if (item.containsKey("userguid")) {
                if (!isExcluded(item.get("userguid"), item.get("sequenceid"))) {
                    addUser(item);
                }
            } else if (item.containsKey("groupid") || item.containsKey("roomid")) {
                addSequence(item);
            } else {
                addOu(item);
            }
        }
    }

    /**
     * 是否已全选：列表中的人员（排除的除外）、群组/讨论组、部门都已选中；空列表不算全选
     */
    public boolean isAllSelected(List<Map<String, String>> items) {
        for (Map<String, String> item : items) {
            if (item.containsKey("userguid")) {
                if (!isSelected(item) && !isExcluded(item.get("userguid"), item.get("sequenceid"))) {
                    return false;
                }
            } else if (item.containsKey("groupid") || item.containsKey("roomid")) {
                if (!isGroupMemberSelected(item)) {
                    return false;
                }
            } else if (!isOuSelected(item.get("ouguid"))) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public void unselectAll(List<Map<String, String>> items) {
        for (Map<String, String> item : items) {
            if (item.containsKey("userguid")) {
                removeUser(item);
            } else if (item.containsKey("groupid") || item.containsKey("roomid")) {
                removeSequence(item);
            } else {
                removeOu(item);
            }
        }
    }

    public int getSelectedCount() {
        return personList.size() + ouList.size() + groupList.size() + roomList.size();
    }

    /**
     * 清空已选内容
     */
    public void resetState() {
        clearSelection();
    }

    private void clearSelection() {
        personList.clear();
        ouList.clear();
        groupList.clear();
        roomList.clear();
    }

    /**
     * 确定选择：已选部门展开为部门下的人员，与已选人员去重合并，结果放入当前页面的 Intent：
     * resultData（人员 JSON 数组）、groupData（群组）、roomData（讨论组）
     */
    public void commit(final Context context, final ResponseCallback<String> callback) {
        final Map<String, Map<String, String>> users = new LinkedHashMap<>();
        for (Map<String, String> user : personList) {
            users.put(userKey(user), user);
        }
        final List<Map<String, String>> ous = new ArrayList<>(ouList);
        expandOus(context, ous, 0, users, callback);
    }

    private static String userKey(Map<String, String> user) {
        String userguid = user.get("userguid");
        return TextUtils.isEmpty(userguid) ? "s:" + user.get("sequenceid") : userguid;
    }

    private void expandOus(final Context context, final List<Map<String, String>> ous, final int index,
                           final Map<String, Map<String, String>> users, final ResponseCallback<String> callback) {
        if (index >= ous.size()) {
            finishCommit(context, users, callback);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getAllUserListWithOUGuid");
        params.put("ouguid", ous.get(index).get("ouguid"));
        PluginRegistry.getInstance().invokeByPath(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (result != null && result.get("userlist") instanceof JsonArray) {
                    for (JsonElement element : result.getAsJsonArray("userlist")) {
                        // 人员的简单字段（兼职部门等列表不带回）
                        Map<String, String> user = new HashMap<>();
                        for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                            if (field.getValue().isJsonPrimitive()) {
                                user.put(field.getKey(), field.getValue().getAsString());
                            }
                        }
                        if (!isExcluded(user.get("userguid"), user.get("sequenceid"))) {
                            users.put(userKey(user), user);
                        }
                    }
                }
                expandOus(context, ous, index + 1, users, callback);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorText, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorText, data);
                }
            }
        });
    }

    private void finishCommit(Context context, Map<String, Map<String, String>> users, ResponseCallback<String> callback) {
        Gson gson = new Gson();
        String resultData = gson.toJson(new ArrayList<>(users.values()));
        if (context instanceof Activity) {
            ((Activity) context).getIntent().putExtra("resultData", resultData);
            ((Activity) context).getIntent().putExtra("groupData", gson.toJson(groupList));
            ((Activity) context).getIntent().putExtra("roomData", gson.toJson(roomList));
        }
        if (callback != null) {
            callback.onResponse(resultData);
        }
    }
}
