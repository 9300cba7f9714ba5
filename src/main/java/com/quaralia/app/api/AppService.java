/*
 * Declares the Retrofit endpoints that AppApi calls. Each method POSTs a form-URL-encoded body
 * whose only field, "params", holds a JSON string, to a path resolved against the base URL given
 * to ApiServiceFactory.
 */
package com.quaralia.app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @description 通用接口
 */
public interface AppService {
    /**
     * @description 获取模块列表
     */
    @POST("modulelist")
    @FormUrlEncoded
    Call<ResponseBody> getModuleList(
            @Field("params") String params
    );

    /**
     * @description 意见反馈
     */
    @POST("feedback")
    @FormUrlEncoded
    Call<ResponseBody> feedback(
            @Field("params") String params
    );

    /**
     * @description 上传错误日志
     *
     */
    @POST("uploaderrorlog")
    @FormUrlEncoded
    Call<ResponseBody> uploadErrorLog(
            @Field("params") String params
    );

    /**
     * @description 获取参数
     *
     */
    @POST("getAppParams")
    @FormUrlEncoded
    Call<ResponseBody> getAppParams(
            @Field("params") String params
    );

    /**
     * Version update check; AppApi.checkUpdate supplies appguid and platform.
     */
    @POST("update")
    @FormUrlEncoded
    Call<ResponseBody> update(
            @Field("params") String params
    );
    /**
     * @description 添加常用设备
     *
     */
    @POST("addReliableDevice")
    @FormUrlEncoded
    Call<ResponseBody> addReliableDevice(
            @Field("params") String params
    );
    /**
     * Device registration at login; AppApi.registerDevice supplies the user, app and device
     * details.
     */
    @POST("checkUser")
    @FormUrlEncoded
    Call<ResponseBody> checkUser(
            @Field("params") String params
    );
}
