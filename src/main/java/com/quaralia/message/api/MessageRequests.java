/*
 * Builds Retrofit calls for the message service. Each method fetches a MessageService bound to the
 * configured base URL, packs its arguments into a JSON object with lower-case keys, and passes
 * that JSON as a string to one service method. Nothing is executed here: callers run the returned
 * Call and receive null when no service could be created. The base URL is read from configuration
 * on every call, so a changed setting applies to the next request.
 */
package com.quaralia.message.api;

import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ApiServiceFactory;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 消息服务请求，地址为配置 message-rest-url
 */
public class MessageRequests {

    private static MessageService service() {
        String url = ConfigStore.getConfigValue("message-rest-url");
        if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
            url = url + "/";
        }
        return ApiServiceFactory.request(url, MessageService.class);
    }

    /**
     * 每个消息类型的最新一条消息
     */
    public static Call<ResponseBody> listFirstMessageEachTypeRequest() {
        MessageService service = service();
        // Null means no request was built; every method here returns null in that case, so callers
        // must check before running the call.
        if (service == null) return null;
        // The endpoint still receives a body, the empty object {}.
        return service.getLastMsg(new JsonObject().toString());
    }

    public static Call<ResponseBody> delMessageByTypeRequest(String typeId) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        return service.deleteByType(params.toString());
    }

    public static Call<ResponseBody> setIsTopRequest(String typeId, String isTop) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        // isTop is sent exactly as the given string, not converted to a number.
        params.addProperty("istop", isTop);
        return service.setTop(params.toString());
    }

    public static Call<ResponseBody> getStatusRequest(String messageGuid) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("messageguid", messageGuid);
        return service.getStatus(params.toString());
    }

    public static Call<ResponseBody> listMessageByTypeRequest(String typeId, int currentPageIndex, int pageSize) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        // Paging values go out as JSON numbers; for example, page 1 with size 20 yields
        // "currentpageindex":1 and "pagesize":20.
        params.addProperty("currentpageindex", currentPageIndex);
        params.addProperty("pagesize", pageSize);
        return service.getHistoryMsg(params.toString());
    }

    public static Call<ResponseBody> getIsEnableRequest(String typeId) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        return service.getEnableAndTop(params.toString());
    }

    public static Call<ResponseBody> setIsEnableRequest(String typeId, String isEnable) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        params.addProperty("isenable", isEnable);
        return service.setEnable(params.toString());
    }

    /**
     * 删除消息，多条以;分隔
     */
    public static Call<ResponseBody> delMessageRequest(String[] messageGuids) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        // For example, {"a","b"} is sent as "a;b", and an empty array gives an empty string.
        params.addProperty("messageguid", TextUtils.join(";", messageGuids));
        return service.delete(params.toString());
    }

    public static Call<ResponseBody> listAllMessageTypeRequest() {
        MessageService service = service();
        if (service == null) return null;
        return service.getAllType(new JsonObject().toString());
    }

    public static Call<ResponseBody> listAllMessageByTypeRequest(String typeId, int currentPageIndex, int pageSize, int status) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        params.addProperty("currentpageindex", currentPageIndex);
        params.addProperty("pagesize", pageSize);
        // Sends the same fields as listMessageByTypeRequest plus a numeric status.
        params.addProperty("status", status);
        return service.getHistoryMsgByStatus(params.toString());
    }

    public static Call<ResponseBody> setStatusRequest(String messageGuid, int status) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("messageguid", messageGuid);
        params.addProperty("status", status);
        // Updates a single message by its guid; updateAllMessageByTypeRequest sends a status for a
        // whole type instead.
        return service.setStatus(params.toString());
    }

    public static Call<ResponseBody> updateAllMessageByTypeRequest(String typeId, int status) {
        MessageService service = service();
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        params.addProperty("status", status);
        return service.setStatusByType(params.toString());
    }
}
