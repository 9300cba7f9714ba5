/*
 * Retrofit endpoint that posts the typestr JSON as the form field "params" to
 * getcornercountlist_v7.
 */
package com.quaralia.app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CornerCountService {

    @POST("getcornercountlist_v7")
    @FormUrlEncoded
    Call<ResponseBody> getCornerCountList(@Field("params") String params);
}
