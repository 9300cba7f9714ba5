/*
 * Retrofit description of the contact backend's HTTP endpoints, turned into a live client by
 * ApiServiceFactory and called only through ContactApi. Each method POSTs to a relative path
 * resolved against the base URL handed to the factory. All but one are form-url-encoded with a
 * single field, "params", carrying the JSON text that ContactApi builds; uploadPersonalPhoto is
 * multipart and takes the prepared parts list. Every method returns an unexecuted Call of the raw
 * ResponseBody, so response parsing is left to the caller.
 */
package com.quaralia.contact.api;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The paths have no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing it, which is why ContactApi makes sure the base URL ends in a slash. The profile photo
 * has two endpoints: editPersonalPhoto takes the picture inside the JSON field, while
 * uploadPersonalPhoto takes a multipart file. getAllUserList serves both the whole-directory
 * listing and the per-parent-unit listing, which differ only in the parent guid sent.
 */
public interface ContactService {

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("getuserinfo_guid_v7")
    Call<ResponseBody> getUserInfoByGuid(@Field("params") String params);

    /**
     * 上传头像
     *
     * @param parts 表单分段
     */
    @Multipart
    @POST("personalphoto_edit2_v7")
    Call<ResponseBody> uploadPersonalPhoto(@Part List<MultipartBody.Part> parts);

    // -------- 单位 --------

    /**
     * 获取科室基本信息
     */
    @FormUrlEncoded
    @POST("address_getoudetail_v7")
    Call<ResponseBody> getOuDetail(@Field("params") String params);

    /**
     * 获取所有单位列表
     */
    @FormUrlEncoded
    @POST("address_getalloulist_v7")
    Call<ResponseBody> getAllOuList(@Field("params") String params);

    /**
     * 获取所有用户列表
     */
    @FormUrlEncoded
    @POST("address_getalluserlist_v7")
    Call<ResponseBody> getAllUserList(@Field("params") String params);

    /**
     * 获取所有同级科室
     */
    @FormUrlEncoded
    @POST("org_makesame_ou_v7")
    Call<ResponseBody> getMakeSameOu(@Field("params") String params);

    // -------- 用户 --------

    /**
     * 获取所有同事用户
     */
    @FormUrlEncoded
    @POST("org_makesame_user_v7")
    Call<ResponseBody> getMakeSameUser(@Field("params") String params);

    /**
     * 获取单位下的科室和人列表
     */
    @FormUrlEncoded
    @POST("address_getoulistwithuser_v7")
    Call<ResponseBody> getOuListWithUser(@Field("params") String params);

    /**
     * 获取所有父级科室
     */
    @FormUrlEncoded
    @POST("address_getallparentou_v7")
    Call<ResponseBody> getAllParentOu(@Field("params") String params);

    /**
     * 获取指定用户信息
     */
    @FormUrlEncoded
    @POST("address_getuserdetail_v7")
    Call<ResponseBody> getUserDetail(@Field("params") String params);

    /**
     * 根据条件搜索人
     */
    @FormUrlEncoded
    @POST("address_searchuserbycondition_v7")
    Call<ResponseBody> searchUserByCondition(@Field("params") String params);

    /**
     * 获取个人详细信息接口
     */
    @FormUrlEncoded
    @POST("personal_getdetail_v7")
    Call<ResponseBody> getPersonalDetail(@Field("params") String params);

    /**
     * 根据seqid获取指定用户详细信息
     */
    @FormUrlEncoded
    @POST("address_getuserdetail_seqid_v7")
    Call<ResponseBody> getUserDetailBySeqId(@Field("params") String params);

    /**
     * 获取指定用户信息集合
     */
    @FormUrlEncoded
    @POST("address_getuserinfolist_v7")
    Call<ResponseBody> getUserInfoList(@Field("params") String params);

    /**
     * 编辑个人信息
     *
     * @param params 参数，json格式
     */
    @FormUrlEncoded
    @POST("personalinfo_edit_v7")
    Call<ResponseBody> editPersonalInfo(@Field("params") String params);

    /**
     * 修改密码
     *
     * @param params 参数，json格式
     */
    @FormUrlEncoded
    @POST("personalpasswod_edit_v7")
    Call<ResponseBody> changePassword(@Field("params") String params);

    /**
     * 上传头像
     *
     * @param params 参数，json格式
     */
    @FormUrlEncoded
    @POST("personalphoto_edit_v7")
    Call<ResponseBody> editPersonalPhoto(@Field("params") String params);

    // -------- 地址簿 --------

    /**
     * 获取我的地址簿分组
     */
    @FormUrlEncoded
    @POST("frame_myaddressgrouplist_v7")
    Call<ResponseBody> getMyGroupList(@Field("params") String params);

    /**
     * 获取分组下的地址簿列表
     */
    @FormUrlEncoded
    @POST("frame_myaddressbooklist_v7")
    Call<ResponseBody> getMyAddressBookList(@Field("params") String params);

    /**
     * 添加分组
     */
    @FormUrlEncoded
    @POST("frame_myaddressgroup_add_v7")
    Call<ResponseBody> addGroup(@Field("params") String params);

    /**
     * 修改分组
     */
    @FormUrlEncoded
    @POST("frame_myaddressgroup_edit_v7")
    Call<ResponseBody> editGroup(@Field("params") String params);

    /**
     * 删除分组
     */
    @FormUrlEncoded
    @POST("frame_myaddressgroup_delete_v7")
    Call<ResponseBody> deleteGroup(@Field("params") String params);

    /**
     * 添加地址簿
     */
    @FormUrlEncoded
    @POST("frame_myaddressbook_add_v7")
    Call<ResponseBody> addAddressBook(@Field("params") String params);

    /**
     * 删除地址簿
     */
    @FormUrlEncoded
    @POST("frame_myaddressbook_delete_v7")
    Call<ResponseBody> deleteAddressBook(@Field("params") String params);
}
