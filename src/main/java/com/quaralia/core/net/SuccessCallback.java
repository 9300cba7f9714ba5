package com.quaralia.core.net;

/**
 * 成功请求回调
 * @param <T> 返回的格式类型
 */
public interface SuccessCallback<T> {

    /**
     * 当请求成功时的回调
     * @param response 返回的数据
     */
    void onSuccess(T response);

}
