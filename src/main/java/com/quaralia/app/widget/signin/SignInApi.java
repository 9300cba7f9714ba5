/*
 * Declares three form-encoded POST endpoints, resolved against the base URL, each sending one
 * "params" field that holds a JSON string: fetch server time, fetch a day's attendance records,
 * and insert attendance records.
 */
package com.quaralia.app.widget.signin;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SignInApi {

    @FormUrlEncoded
    @POST("user_getdatetime_v7")
    Call<ResponseBody> getDatetime(
            @Field("params") String params
    );

    @FormUrlEncoded
    @POST("kq_getworkattendancerecord")
    Call<ResponseBody> getAttendRecords(
            @Field("params") String params
    );

    @FormUrlEncoded
    @POST("kq_mobileworkattendanceinsertmulti")
    Call<ResponseBody> insertAttendRecords(
            @Field("params") String params
    );
}
