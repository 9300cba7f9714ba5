/*
 * Retrofit interface with two form-encoded POST calls, each sending one "params" field that holds
 * a JSON string; the paths are relative to the base URL the service is built with.
 */
package com.quaralia.app.bjm.restapi;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 开标业务接口
 */
public interface BJMApi {

    @FormUrlEncoded
    @POST("createCertLoginQrCode")
    Call<ResponseBody> createCertLoginQrCode(@Field("params") String params);

    @FormUrlEncoded
    @POST("getcameralist")
    Call<ResponseBody> getcameralist(@Field("params") String params);
}
