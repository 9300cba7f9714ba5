package com.quaralia.core.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 请求回调
 */
public interface ResponseCallback<T> {

    /**
     * 收到正常返回时调用
     * @param response 不带反序列化的json类型响应
     */
    void onResponse(T response);

    /**
     * 请求异常后的回调
     * @param httpCode    状态码
     * @param message     非http协议层错误时回调
     * @param errResponse 响应http错误时回调
     */
    void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse);

}
