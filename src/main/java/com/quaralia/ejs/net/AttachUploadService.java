/*
 * Declares a Retrofit multipart POST to the relative path uploadattach_v7 that sends one file part
 * plus text parts for the attachment name, content type, document type, client tag, client info
 * and client guid, and returns the raw response body.
 */
package com.quaralia.ejs.net;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface AttachUploadService {
    @Multipart
    @POST("uploadattach_v7")
    Call<ResponseBody> uploadAttach(@Part("attachfilename") RequestBody attachfilename,
                                    @Part("contenttype") RequestBody contenttypeText,
                                    @Part("documenttype") RequestBody documenttypeText,
                                    @Part("clienttag") RequestBody clienttagText,
                                    @Part("clientinfo") RequestBody clientinfoText,
                                    @Part("clientguid") RequestBody clientguidText,
                                    @Part MultipartBody.Part multiFile);
}
