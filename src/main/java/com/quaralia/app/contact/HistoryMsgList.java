/*
 * Holds a paged list of history messages for one message type and runs server operations on it
 * through the message plugin provider. loadTabs fetches pages into messages and advances
 * currentPage only after a full page; setFilter and clearCache reset the list between filters.
 * loadTab deletes one message and loadPage sets one message's status, and each removes that row
 * locally only after the server succeeds. All calls share the public messages, currentPage,
 * pageSize and hasMore fields, so callers that change them directly affect the next fetch.
 */
package com.quaralia.app.contact;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.TabContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryMsgList implements TabContract.TabModel {

    private Context context;
    public List<Map<String, Object>> messages = new ArrayList<>();
    private String typeId;
    /**
     * Selects the query in loadHistory: -1 for all messages, 0 and 1 for a status filter.
     * getTabCount returns it unchanged.
     */
    private int type;
    /**
     * Paging starts at page 1 with 20 rows per request.
     */
    public int currentPage = 1, pageSize = 20;
    public boolean hasMore = true;

    public HistoryMsgList(Context context, String typeId, int type) {
        this.context = context;
        this.typeId = typeId;
        this.type = type;
    }

    @Override
    public void loadTabs(ResponseCallback<List<Map<String, Object>>> callback) {
        loadHistory(callback);
    }

    @Override
    public int getTabCount() {
        return type;
    }

    @Override
    public String getTitle() {
        return typeId;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return messages;
    }

    @Override
    public void setPage(int page) {
        currentPage = page;
    }

    @Override
    public void setFilter(String typeId) {
        // Switching type resets paging and drops the old rows, so the next load starts cleanly at
        // page 1.
        this.typeId = typeId;
        currentPage = 1;
        messages.clear();
    }

    @Override
    public void loadTab(final int index, final ResponseCallback callback) {
        // index must be a valid position in messages when called, or get throws. The map is
        // captured now so the success handler removes this row even if indexes shift while the
        // request runs.
        final Map<String, Object> item = messages.get(index);
        // A row without messageguid sends an empty string as the id.
        String messageguid = messages.get(index).containsKey("messageguid") ? String.valueOf(messages.get(index).get("messageguid")) : "";
        Map<String, String> args = new HashMap<>();
        args.put("method", "deleteMsgByMsgGuid");
        args.put("messageguid", messageguid);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Removal goes through Map equality, so the first row equal in content to the
                // captured one is removed.
                messages.remove(item);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure(int error, String errMsg, JsonObject object) {
                if (TextUtils.isEmpty(errMsg)) {
                    // An empty provider message is replaced with a resource-based delete-failure
                    // text, so the caller always has something to show.
                    errMsg = context.getString(R.string.myfile_delete_fail);
                }
                if (callback != null) {
                    callback.onFailure(error, errMsg, object);
                }
            }
        });
    }

    @Override
    public void clearCache() {
        messages.clear();
    }

    @Override
    public void loadPage(final int index, final ResponseCallback callback) {
        final Map<String, Object> item = messages.get(index);
        String messageguid = messages.get(index).containsKey("messageguid") ? String.valueOf(messages.get(index).get("messageguid")) : "";
        Map<String, String> args = new HashMap<>();
        args.put("method", "setStatusByMessageguid");
        args.put("messageguid", messageguid);
        // Sends status 1 for this one message; on success the row leaves the list just as it does
        // after a delete.
        args.put("status", "1");
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                messages.remove(item);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure(int error, String errMsg, JsonObject object) {
                if (TextUtils.isEmpty(errMsg)) {
                    // Falls back to a fixed literal message when the provider gives none.
                    errMsg = "标记已读失败";
                }
                if (callback != null) {
                    callback.onFailure(error, errMsg, object);
                }
            }
        });
    }

    private void loadHistory(final ResponseCallback callback) {
        Map<String, String> args = new HashMap<>();
        // -1 loads all messages, 0 and 1 filter by status
        if (type == -1) {
            args.put("method", "getHistoryMsg");
        } else if (type == 0) {
            // Type 0 asks for status 1 and type 1 for status 0; any other type sends no method key
            // at all.
            args.put("method", "getHistoryMsgByStatus");
            args.put("status", "1");
        } else if (type == 1) {
            args.put("method", "getHistoryMsgByStatus");
            args.put("status", "0");
        }
        args.put("typeid", typeId);
        args.put("currentpageindex", "" + currentPage);
        args.put("pagesize", "" + pageSize);
        PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", args, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                List<Map<String, Object>> messages = new Gson().fromJson(response.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                if (messages != null) {
                    // Page 1 replaces the list, so a refresh does not duplicate rows; later pages
                    // append.
                    if (currentPage == 1) {
                        HistoryMsgList.this.messages.clear();
                    }
                    HistoryMsgList.this.messages.addAll(messages);
                    // A short page ends paging. With pageSize 20, a reply of 20 rows moves
                    // currentPage from 1 to 2 and keeps hasMore true, while a reply of 7 rows sets
                    // hasMore false and leaves currentPage unchanged.
                    if (messages.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        currentPage++;
                    }
                    if (callback != null) {
                        // The callback receives only this page's rows; the accumulated list is
                        // available from getItems.
                        callback.onResponse(messages);
                    }
                } else {
                    if (callback != null) {
                        // A missing infolist is reported as failure code 0 with a data-error text,
                        // and the stored list is left as it was.
                        callback.onFailure(0, context.getString(R.string.status_data_error), null);
                    }
                }
            }

            @Override
            public void onFailure(int error, String errMsg, JsonObject object) {
                callback.onFailure(error, errMsg, object);
            }
        });
    }
}
