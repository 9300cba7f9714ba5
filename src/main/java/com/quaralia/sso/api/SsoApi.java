/*
 * A Retrofit interface declaring three form-encoded POST endpoints, relative to the client's base
 * URL. Each endpoint sends a flat string map as form fields and hands back the raw response body
 * without parsing it.
 */
package com.quaralia.sso.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SsoApi {

    /**
     * Only the token endpoint sets an explicit UTF-8 form content type header.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
    @POST("oauth2/token")
    Call<ResponseBody> requestToken(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("oauth2/cancelauthorize")
    Call<ResponseBody> cancelAuthorize(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("common/getOneTimePassword")
    Call<ResponseBody> getOneTimePassword(@FieldMap Map<String, String> map);

}
