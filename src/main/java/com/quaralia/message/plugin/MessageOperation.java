/*
 * Serves local message-database requests on a background task. invoke checks the method name, runs
 * the query or close on the AsyncTask, and reports through the response callback. getLastMsg wraps
 * all stored rows under infolist, getMsgWithTypeid returns one type's row, and disconnectDb closes
 * the database helper.
 */
package com.quaralia.message.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.db.MessageDao;
import com.quaralia.message.db.MessageDbHelper;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 本地消息数据库的操作
 */
public class MessageOperation extends PluginAction {

    /**
     * Created on first use and reused by later calls on the same action instance.
     */
    private AsyncTask taskRunner;

    private Gson gson = new Gson();

    @Override
    public void invoke(Context context, final Map<String, String> map, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(map, callback)) {
            return;
        }
        final String method = map.get("method");
        // Method names match case-insensitively; any other name is rejected before a task starts.
        if (!"getLastMsg".equalsIgnoreCase(method) && !"getMsgWithTypeid".equalsIgnoreCase(method)
                && !"disconnectDb".equalsIgnoreCase(method)) {
            dataError(callback);
            return;
        }
        if (taskRunner == null) {
            taskRunner = new AsyncTask();
        }
        taskRunner.execute(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                JsonObject jsonObject = null;
                if ("getLastMsg".equalsIgnoreCase(method)) {
                    jsonObject = new JsonObject();
                    jsonObject.add("infolist", gson.toJsonTree(MessageDao.queryAll()));
                } else if ("getMsgWithTypeid".equalsIgnoreCase(method)) {
                    String typeId = map.get("typeid");
                    // A missing typeid, or no stored row for it, leaves the result null.
                    if (typeId != null) {
                        MessageBean bean = MessageDao.queryByType(typeId);
                        if (bean != null) {
                            jsonObject = gson.toJsonTree(bean).getAsJsonObject();
                        }
                    }
                } else {
                    MessageDbHelper.closeInstance();
                    jsonObject = new JsonObject();
                }
                return jsonObject;
            }
        }, new TaskCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // A null result is passed to checkNotNull, and onResponse is called only when that
                // check returns true.
                if (checkNotNull(result, callback) && callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    // Any exception from the query or close ends up here, reported with code -1.
                    callback.onFailure(-1, "调用失败", null);
                }
            }
        });
    }
}
