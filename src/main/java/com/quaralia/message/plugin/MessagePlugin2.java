/*
 * Exposes message features to a plugin host: invoke reads a method name and string parameters and
 * sends each call to a private handler that builds a MessageRequests call and runs it through
 * SimpleRequest. Replies and failures go back through the caller's ResponseCallback, and bad input
 * is answered with dataError. Some handlers also update MessageDao after the server succeeds, so
 * the local store follows deletes, pin changes and notify flags. getLastMsg parses and saves its
 * result on a background AsyncTask. The push methods start or stop MessageMqttService.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.message.api.MessageRequests;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.db.MessageDao;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Desc 消息插件api
 */
public class MessagePlugin2 extends PluginAction {

    /**
     * Used only by loadLastMsg and kept between invocations. Once it has run it is cloned before
     * reuse, because a Retrofit Call can execute only once. The other handlers declare a local
     * request that hides this field.
     */
    private Call<ResponseBody> request;

    /**
     * Created the first time a getLastMsg reply arrives and reused after that. It runs the
     * parse-and-save step away from the request callback.
     */
    private AsyncTask executor;

    @Override
    public void invoke(Context context, Map<String, String> parameter, ResponseCallback<JsonObject> api) {
        // Each handler runs only when checkNotNull passes for the parameters and callback. Every
        // parameter is read up front and any of them may be null, so each handler checks only the
        // values it needs.
        if (checkNotNull(parameter, api)) {
            String method = parameter.get("method");
            String typeId = parameter.get("typeid");
            String messageGuid = parameter.get("messageguid");
            String istop = parameter.get("istop");
            String currentPageIndex = parameter.get("currentpageindex");
            String pageSize = parameter.get("pagesize");
            String isNoDisturb = parameter.get("isnodisturb");
            String status = parameter.get("status");
            // Most method names are matched ignoring case, but the last three
            // (getHistoryMsgByStatus, setStatusByMessageguid, setStatusByTypeid) must match
            // exactly. Any other name, or a null one, ends in dataError.
            if ("getLastMsg".equalsIgnoreCase(method)) {
                loadLastMsg(context, api);
            } else if ("deleteMsgByTypeId".equalsIgnoreCase(method)) {
                deleteMsgByTypeId(context, typeId, api);
            } else if ("setMsgTop".equalsIgnoreCase(method)) {
                setMsgTop(context, typeId, istop, api);
            } else if ("getStatus".equalsIgnoreCase(method)) {
                loadStatus(context, messageGuid, api);
            } else if ("getHistoryMsg".equalsIgnoreCase(method)) {
                loadHistoryMsg(context, typeId, currentPageIndex, pageSize, api);
            } else if ("getEnableAndTop".equalsIgnoreCase(method)) {
                loadEnableAndTop(context, typeId, api);
            } else if ("setMsgNoDisturb".equalsIgnoreCase(method)) {
                setMsgNoDisturb(context, typeId, isNoDisturb, api);
            } else if ("deleteMsgByMsgGuid".equalsIgnoreCase(method)) {
                deleteMsgByMsgGuid(context, messageGuid, api);
            } else if ("registerMqttPush".equalsIgnoreCase(method)) {
                //注册推送服务
                MessageMqttService.launch(context);
                // Replies with a null body as soon as the service start has been requested, not
                // after the MQTT connection is made.
                if (api != null) {
                    api.onResponse(null);
                }
            } else if ("unRegisterMqttPush".equalsIgnoreCase(method)) {
                //注销推送服务
                MessageMqttService.halt(context);
                if (api != null) {
                    api.onResponse(null);
                }
            } else if ("getAllMsgType".equalsIgnoreCase(method)) {
                loadAllMsgType(context, api);
            } else if ("getHistoryMsgByStatus".equals(method)) {
                loadHistoryMsgByStatus(context, typeId, currentPageIndex, pageSize, status, api);
            } else if ("setStatusByMessageguid".equals(method)) {
                setStatusByMessageguid(context, messageGuid, status, api);
            } else if ("setStatusByTypeid".equals(method)) {
                setStatusByTypeid(context, typeId, status, api);
            } else {
                dataError(api);
            }
        }
    }


    /**
     * Fetches the first message of each type, fills in missing enable flags from local rows, saves
     * the list with MessageDao, and answers with a rebuilt object on the executor's callback.
     */
    private void loadLastMsg(Context context, ResponseCallback<JsonObject> callback) {
        // First call builds the request. A later call finds that it has run and clones it, so the
        // same query is sent again without rebuilding it.
        if (request == null) {
            request = MessageRequests.listFirstMessageEachTypeRequest();
        } else if (request.isExecuted()) {
            request = request.clone();
        }
        if (checkNotNull(request, callback)) {
            new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    handleResponse(object);
                }

                public void handleResponse(final JsonObject object) {
                    if (executor == null) {
                        executor = new AsyncTask();
                    }
                    executor.execute(new Callable<JsonObject>() {

                        @Override
                        public JsonObject call() throws Exception {
                            // A null server body skips parsing and is passed on, and onSuccess's
                            // checkNotNull then decides what the caller gets.
                            if (object != null) {
                                // take the local isenable flag where the server left it out, then store the list
                                List<MessageBean> list = new ArrayList<>();
                                // Only an array-valued infolist is parsed. Otherwise an empty list
                                // is saved and returned.
                                if (object.get("infolist").isJsonArray()) {
                                    for (JsonElement infoObj : object.getAsJsonArray("infolist")) {
                                        MessageBean msg = new Gson().fromJson(infoObj, MessageBean.class);
                                        // Example: the server sends an entry with typeid 5 and no
                                        // isenable, and the stored row for type 5 has isenable 0,
                                        // so the saved and returned entry gets 0. With no stored
                                        // row, the Gson default stays.
                                        if (!infoObj.getAsJsonObject().has("isenable")) {
                                            MessageBean local = MessageDao.queryByType(msg.typeid);
                                            if (local != null) {
                                                msg.isenable = local.isenable;
                                            }
                                        }
                                        list.add(msg);
                                    }
                                }
                                // The reply is rebuilt from the merged list, so it holds only
                                // infolist, and any other top-level fields from the server are
                                // dropped.
                                MessageDao.saveAll(list);
                                JsonObject result = new JsonObject();
                                result.add("infolist", new Gson().toJsonTree(list));
                                return result;
                            }
                            return object;
                        }
                    }, new TaskCallback<JsonObject>() {

                        @Override
                        public void onSuccess(JsonObject output) {
                            if (checkNotNull(output, callback) && callback != null) {
                                callback.onResponse(output);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Any exception while parsing or saving reaches the caller as
                            // dataError, not as a server failure.
                            dataError(callback);
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String message, JsonObject ex) {
                    // Server failures are passed through unchanged, and nothing is saved.
                    if (callback != null) {
                        callback.onFailure(statusCode, message, ex);
                    }
                }
            }).call();
        }
    }

    /**
     * Deletes all messages of a type on the server. Local rows are removed only after the server
     * succeeds, so a failure leaves them in place.
     */
    private void deleteMsgByTypeId(Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeId, callback)) {
            Call<ResponseBody> request = MessageRequests.delMessageByTypeRequest(typeId);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        handleResponse(object);
                    }

                    public void handleResponse(JsonObject object) {
                        MessageDao.deleteByType(typeId);
                        if (callback != null) {
                            callback.onResponse(object);
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, @Nullable String message, @Nullable JsonObject ex) {
                        if (callback != null) {
                            callback.onFailure(statusCode, message, ex);
                        }
                    }

                }).call();
            }
        }
    }


    private void setMsgTop(Context context, final String typeId, final String isTop, final ResponseCallback<JsonObject> callback) {
        // Both typeId and isTop are required. The isTop string goes unchanged to both the request
        // and MessageDao.updateTop, which runs only after the server accepts the change.
        if (checkNotNull(typeId, callback) && checkNotNull(isTop, callback)) {
            Call<ResponseBody> request = MessageRequests.setIsTopRequest(typeId, isTop);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        handleResponse(object);
                    }

                    public void handleResponse(final JsonObject object) {
                        MessageDao.updateTop(typeId, isTop);
                        if (callback != null) {
                            callback.onResponse(object);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String message, @Nullable JsonObject ex) {
                        if (callback != null) {
                            callback.onFailure(statusCode, message, ex);
                        }
                    }

                }).call();

            }
        }
    }


    /**
     * The caller's callback is handed straight to SimpleRequest, so the server reply comes back as
     * is and nothing is stored.
     */
    private void loadStatus(Context context, String messageGuid, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(messageGuid, callback)) {
            Call<ResponseBody> request = MessageRequests.getStatusRequest(messageGuid);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }


    /**
     * Page index and size are parsed with a default of 0, and both must be at least 1. Example:
     * currentpageindex "2" with pagesize "20" sends the request, while currentpageindex "0" ends
     * in dataError.
     */
    private void loadHistoryMsg(Context context, String typeid, String currentPageIndex, String pageSize, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback) && checkNotNull(currentPageIndex, callback) && checkNotNull(pageSize, callback)) {
            int intPageSize = ParseUtil.toIntWithDefault(pageSize, 0);
            int intPageIndex = ParseUtil.toIntWithDefault(currentPageIndex, 0);
            if (intPageIndex >= 1 && intPageSize >= 1) {
                Call<ResponseBody> request = MessageRequests.listMessageByTypeRequest(typeid, intPageIndex, intPageSize);
                if (checkNotNull(request, callback)) {
                    new SimpleRequest(context, request, callback).call();
                }
            } else {
                dataError(callback);
            }
        }
    }

    private void loadEnableAndTop(Context context, final String typeid, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback)) {
            Call<ResponseBody> request = MessageRequests.getIsEnableRequest(typeid);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        handleResponse(object);
                    }

                    public void handleResponse(final JsonObject object) {
                        // info is taken only when it exists and is a JSON object. Otherwise it
                        // stays null, no local update happens, and the caller gets null.
                        JsonObject info = object.has("info") && object.get("info").isJsonObject() ? object.getAsJsonObject("info") : null;
                        MessageBean msg = new MessageBean();
                        if (info != null) {
                            // Both flags are read as ints and written together in one MessageDao
                            // call, so the stored pin and notify values match the server's answer.
                            msg.istop = info.get("istop").getAsInt();
                            msg.isenable = info.get("isenable").getAsInt();

                            MessageDao.updateTopAndNotify(typeid, msg.istop, msg.isenable);
                        }
                        if (callback != null) {
                            // The caller receives only the inner info object, not the full server
                            // response.
                            callback.onResponse(info);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String message, @Nullable JsonObject ex) {
                        if (callback != null) {
                            callback.onFailure(statusCode, message, ex);
                        }
                    }

                }).call();
            }
        }
    }

    private void setMsgNoDisturb(Context context, final String typeId, final String isNoDisturb, final ResponseCallback<JsonObject> callback) {
        // Only typeId is checked. isNoDisturb is passed unchanged to setIsEnableRequest and, after
        // success, to MessageDao.updateNotify.
        if (checkNotNull(typeId, callback)) {
            final Call<ResponseBody> request = MessageRequests.setIsEnableRequest(typeId, isNoDisturb);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        handleResponse(object);
                    }

                    public void handleResponse(final JsonObject object) {
                        MessageDao.updateNotify(typeId, isNoDisturb);
                        if (callback != null) {
                            callback.onResponse(object);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String message, @Nullable JsonObject ex) {
                        if (callback != null) {
                            callback.onFailure(statusCode, message, ex);
                        }
                    }

                }).call();
            }
        }
    }


    private void deleteMsgByMsgGuid(Context context, String messageGuid, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(messageGuid, callback)) {
            // A single guid is wrapped in a one-element array for the batch delete request.
            Call<ResponseBody> request = MessageRequests.delMessageRequest(new String[]{messageGuid});
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }


    private void loadAllMsgType(Context context, ResponseCallback<JsonObject> callback) {
        // Takes no parameters, so only the request itself is checked.
        Call<ResponseBody> request = MessageRequests.listAllMessageTypeRequest();
        if (checkNotNull(request, callback)) {
            new SimpleRequest(context, request, callback).call();
        }

    }


    private void loadHistoryMsgByStatus(Context context, String typeid, String currentPageIndex, String pageSize, String status, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback) && checkNotNull(currentPageIndex, callback) && checkNotNull(pageSize, callback)) {
            int intPageSize = ParseUtil.toIntWithDefault(pageSize, 0);
            int intPageIndex = ParseUtil.toIntWithDefault(currentPageIndex, 0);
            // Status is given 1 as its ParseUtil default, while paging follows the same rule as
            // loadHistoryMsg: both values must be at least 1 or dataError is sent.
            int intStatus = ParseUtil.toIntWithDefault(status, 1);
            if (intPageIndex >= 1 && intPageSize >= 1) {
                Call<ResponseBody> request = MessageRequests.listAllMessageByTypeRequest(typeid, intPageIndex, intPageSize, intStatus);
                if (checkNotNull(request, callback)) {
                    new SimpleRequest(context, request, callback).call();
                }
            } else {
                dataError(callback);
            }
        }
    }

    private void setStatusByMessageguid(Context context, String messageGuid, String status, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(messageGuid, callback)) {
            // Status is parsed with 1 as its default. Only the server is updated, and MessageDao
            // is not touched.
            int intStatus = ParseUtil.toIntWithDefault(status, 1);
            Call<ResponseBody> request = MessageRequests.setStatusRequest(messageGuid, intStatus);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }

    private void setStatusByTypeid(Context context, String typeid, String status, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeid, callback)) {
            int intStatus = ParseUtil.toIntWithDefault(status, 1);
            // Sets the status of every message of the type on the server, with 1 as the default
            // status. The local store is left unchanged.
            Call<ResponseBody> request = MessageRequests.updateAllMessageByTypeRequest(typeid, intStatus);
            if (checkNotNull(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }
}
