package com.quaralia.message.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 消息服务接口
 */
public interface MessageService {

    /**
     * 每个消息类型的最新一条消息
     */
    @FormUrlEncoded
    @POST("message_getlastmsg_v7")
    Call<ResponseBody> getLastMsg(@Field("params") String params);

    /**
     * 删除某类型的全部消息
     */
    @FormUrlEncoded
    @POST("message_deletebytype_v7")
    Call<ResponseBody> deleteByType(@Field("params") String params);

    /**
     * 置顶/取消置顶消息类型
     */
    @FormUrlEncoded
    @POST("message_settop_v7")
    Call<ResponseBody> setTop(@Field("params") String params);

    /**
     * 消息的已读状态
     */
    @FormUrlEncoded
    @POST("message_getstatus_v7")
    Call<ResponseBody> getStatus(@Field("params") String params);

    /**
     * 某类型的历史消息（分页）
     */
    @FormUrlEncoded
    @POST("message_gethistorymsg_v7")
    Call<ResponseBody> getHistoryMsg(@Field("params") String params);

    /**
     * 消息类型的提醒与置顶设置
     */
    @FormUrlEncoded
    @POST("message_getenableandtop_v7")
    Call<ResponseBody> getEnableAndTop(@Field("params") String params);

    /**
     * 设置消息类型是否提醒（免打扰）
     */
    @FormUrlEncoded
    @POST("message_setenable_v7")
    Call<ResponseBody> setEnable(@Field("params") String params);

    /**
     * 删除消息
     */
    @FormUrlEncoded
    @POST("message_delete_v7")
    Call<ResponseBody> delete(@Field("params") String params);

    /**
     * 全部消息类型
     */
    @FormUrlEncoded
    @POST("message_getalltype_v7")
    Call<ResponseBody> getAllType(@Field("params") String params);

    /**
     * 某类型某状态的历史消息（分页）
     */
    @FormUrlEncoded
    @POST("message_gethistorymsgbystatus_v7")
    Call<ResponseBody> getHistoryMsgByStatus(@Field("params") String params);

    /**
     * 设置消息的已读状态
     */
    @FormUrlEncoded
    @POST("message_setstatus_v7")
    Call<ResponseBody> setStatus(@Field("params") String params);

    /**
     * 设置某类型全部消息的已读状态
     */
    @FormUrlEncoded
    @POST("message_setstatusbytype_v7")
    Call<ResponseBody> setStatusByType(@Field("params") String params);
}
