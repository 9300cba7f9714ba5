/*
 * Retrofit service with two form-encoded POST endpoints; each sends its whole request as one JSON
 * string in the params field and returns the raw response body.
 */
package com.quaralia.app.oa.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OaApi {
    // 获取移动版本信息
    @FormUrlEncoded
    @POST("getversion")
    Call<ResponseBody> getVersion(@Field("params") String params);

    //ios上报deviceNum
    @FormUrlEncoded
    @POST("updateiosdevicenum_v7")
    Call<ResponseBody> updateIosDeviceNum(@Field("params") String params);
}
