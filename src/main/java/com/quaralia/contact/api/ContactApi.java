/*
 * Static helpers that turn contact, organisation-unit, personal-profile and address-book
 * operations into Retrofit calls. Each public method reads the business REST base URL from the
 * user session, gets a ContactService from ApiServiceFactory, packs its arguments into a Gson
 * JsonObject and passes the serialized JSON string as the one form value the service method takes;
 * the photo upload builds multipart parts instead. No state is kept between calls, so the session
 * URL is read afresh on every request. The returned Call is not executed here; the caller runs it
 * and must handle a null return.
 */
package com.quaralia.contact.api;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class ContactApi {

    /**
     * Retrofit requires a base URL that ends in a slash, so one is appended when missing, e.g.
     * "api/rest" becomes "api/rest/"; a null session URL is passed through unchanged.
     */
    private static String resolveBaseUrl() {
        String url = UserSession.getInstance().getBusinessRestUrl();
        if (url != null && !url.endsWith("/")) url = url + "/";
        return url;
    }

    /**
     * 根据设备号获取用户信息
     */
    public static Call<ResponseBody> getDeviceUserInfo() {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        // Each public method returns null instead of a Call when the factory yields no service, so
        // callers must null-check before enqueueing.
        if (service == null) return null;
        JsonObject params = new JsonObject();
        // The only request field is the device number looked up through the application context.
        params.addProperty("devicenumber", ActivityUtil.getDeviceNumber(AppContext.getContext()));
        return service.getUserInfoByGuid(params.toString());
    }

    // -------- 单位 --------

    /**
     * 获取科室基本信息
     */
    public static Call<ResponseBody> getOuDetail(String ouGuid) {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        JsonObject params = new JsonObject();
        params.addProperty("ouguid", ouGuid);
        return service.getOuDetail(params.toString());
    }

    public static Call<ResponseBody> getUserInfoList(String bindOuGuid, String displayType) {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        JsonObject params = new JsonObject();
        // The first argument goes out as "userguid" and the second as "sequenceid"; null becomes
        // an empty string so both keys are always present.
        params.addProperty("userguid", bindOuGuid == null ? "" : bindOuGuid);
        params.addProperty("sequenceid", displayType == null ? "" : displayType);
        return service.getUserInfoList(params.toString());
    }

    /**
     * 获取所有单位列表
     */
    public static Call<ResponseBody> getAllOuList() {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        // No fields are added, so the request body's params value is the JSON text "{}".
        JsonObject params = new JsonObject();
        return service.getAllOuList(params.toString());
    }

    /**
     * 获取所有用户列表
     */
    public static Call<ResponseBody> getAllUserList(int currentPage, int pageSize) {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        JsonObject params = new JsonObject();
        // Empty parent and keyword on the same endpoint that getUserListByParentOu uses;
        // getAllUserList(2, 20) sends
        // {"parentouguid":"","keyword":"","currentpageindex":2,"pagesize":20}, with the page
        // numbers as JSON numbers.
        params.addProperty("parentouguid", "");
        params.addProperty("keyword", "");
        params.addProperty("currentpageindex", currentPage);
        params.addProperty("pagesize", pageSize);
        return service.getAllUserList(params.toString());
    }

    /**
     * 获取父级科室下用户列表
     */
    public static Call<ResponseBody> getUserListByParentOu(String parentOuGuid, int currentPage, int pageSize) {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        JsonObject params = new JsonObject();
        // Same endpoint and paging fields as getAllUserList, but scoped to the given parent unit.
        params.addProperty("parentouguid", parentOuGuid);
        params.addProperty("keyword", "");
        params.addProperty("currentpageindex", currentPage);
        params.addProperty("pagesize", pageSize);
        return service.getAllUserList(params.toString());
    }

    /**
     * 获取所有同级科室
     */
    public static Call<ResponseBody> getMakeSameOu(String lastTime) {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        JsonObject params = new JsonObject();
        // The timestamp string is forwarded unchanged as "lasttime".
        params.addProperty("lasttime", lastTime);
        return service.getMakeSameOu(params.toString());
    }

    // -------- 用户 --------

    /**
     * 获取所有同事用户
     *
     * @param timeLimit 时间限制
     */
    public static Call<ResponseBody> getMakeSameUser(String timeLimit) {
        JsonObject params = new JsonObject();
        params.addProperty("lasttime", timeLimit);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.getMakeSameUser(params.toString());
    }

    /**
     * 获取单位下的科室和人列表
     */
    public static Call<ResponseBody> getOuListWithUser(String themeOuGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("ouguid", themeOuGuid);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        // A null guid also yields a null Call, even though params was already built, so no request
        // is sent without a unit.
        if (themeOuGuid == null || service == null) return null;
        return service.getOuListWithUser(params.toString());
    }

    /**
     * 获取所有父级科室
     */
    public static Call<ResponseBody> getAllParentOu(String themeOuGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("ouguid", themeOuGuid);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        // As in getOuListWithUser, a null guid returns null rather than a Call.
        if (themeOuGuid == null || service == null) return null;
        return service.getAllParentOu(params.toString());
    }

    /**
     * 获取指定用户信息
     */
    public static Call<ResponseBody> getUserDetail(String userGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("userguid", userGuid);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        // A null userGuid returns null and sends nothing.
        if (userGuid == null || service == null) return null;
        return service.getUserDetail(params.toString());
    }

    /**
     * 根据条件搜索人
     */
    public static Call<ResponseBody> searchUserByCondition(String themeKeyword, int currentPageIndex, int pageSize) {
        JsonObject params = new JsonObject();
        // Paging values are numeric JSON fields; the keyword is sent as given.
        params.addProperty("keyword", themeKeyword);
        params.addProperty("currentpageindex", currentPageIndex);
        params.addProperty("pagesize", pageSize);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.searchUserByCondition(params.toString());
    }

    /**
     * 获取个人详情
     */
    public static Call<ResponseBody> getPersonalDetail() {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        JsonObject params = new JsonObject();
        return service.getPersonalDetail(params.toString());
    }

    /**
     * 根据seqid获取指定用户详细信息
     */
    public static Call<ResponseBody> getUserDetailBySeqId(String userSeqId) {
        JsonObject params = new JsonObject();
        params.addProperty("sequenceid", userSeqId);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.getUserDetailBySeqId(params.toString());
    }

    /**
     * 编辑个人信息
     *
     * @param key   参数名
     * @param value 对应参数的值
     */
    public static Call<ResponseBody> editPersonalInfo(String key, String value) {
        JsonObject params = new JsonObject();
        // The caller chooses the field name, so editPersonalInfo("a", "b") sends {"a":"b"} and
        // only that one field is edited per call.
        params.addProperty(key, value);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.editPersonalInfo(params.toString());
    }

    /**
     * 修改密码
     */
    public static Call<ResponseBody> changePassword(String oldPassword, String newPassword) {
        JsonObject params = new JsonObject();
        // The login id comes from the session's stored user info, not from the caller, so the
        // password change always targets the signed-in user.
        params.addProperty("loginid", UserSession.getInstance().getUserInfo().optString("loginid"));
        params.addProperty("oldpwd", oldPassword);
        params.addProperty("newpwd", newPassword);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.changePassword(params.toString());
    }

    /**
     * JSON方式上传头像
     *
     * @param piccontent_type 照片格式
     * @param piccontent      照片内容
     */
    public static Call<ResponseBody> editPersonalPhoto(String piccontent_type, String piccontent) {
        JsonObject params = new JsonObject();
        // The photo travels inline as a JSON string, unlike uploadPhoto, which streams the file as
        // multipart.
        params.addProperty("piccontenttype", piccontent_type);
        params.addProperty("piccontent", piccontent);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.editPersonalPhoto(params.toString());
    }

    /**
     * 上传头像
     *
     * @param type 照片格式
     */
    public static Call<ResponseBody> uploadPhoto(String type, File file) {
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        List<MultipartBody.Part> parts = new ArrayList<>();
        // The type string doubles as the file part's media type; OkHttp's MediaType.parse returns
        // null for an unparsable value, and the part is then sent without a content type.
        RequestBody body = RequestBody.create(MediaType.parse(type), file);
        MultipartBody.Part part1 = MultipartBody.Part.createFormData("piccontenttype", type);
        MultipartBody.Part part2 = MultipartBody.Part.createFormData("file", file.getName(), body);
        // The plain "piccontenttype" field is added before the "file" part, so the multipart body
        // lists them in that order.
        parts.add(part1);
        parts.add(part2);
        return service.uploadPersonalPhoto(parts);
    }

    // -------- 地址簿 --------

    /**
     * 获取我的地址簿分组
     */
    public static Call<ResponseBody> getMyGroupList(boolean all) {
        JsonObject params = new JsonObject();
        // true sends type "public"; false sends an empty type.
        params.addProperty("type", all ? "public" : "");
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.getMyGroupList(params.toString());
    }

    /**
     * 获取分组下的地址簿列表
     */
    public static Call<ResponseBody> getMyAddressBookList(boolean all, String groupguid, String searchtext, int currentpageindex, int pagesize) {
        JsonObject params = new JsonObject();
        params.addProperty("type", all ? "public" : "");
        // Null group and search text become empty strings so every key is sent.
        params.addProperty("groupguid", groupguid == null ? "" : groupguid);
        params.addProperty("keyword", searchtext == null ? "" : searchtext);
        params.addProperty("currentpageindex", currentpageindex);
        params.addProperty("pagesize", pagesize);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.getMyAddressBookList(params.toString());
    }

    /**
     * 添加分组
     *
     * @param themeGroupTitle 标题
     */
    public static Call<ResponseBody> addGroup(String themeGroupTitle) {
        JsonObject params = new JsonObject();
        // New groups are created with an empty type and order number 0.
        params.addProperty("type", "");
        params.addProperty("groupname", themeGroupTitle);
        params.addProperty("ordernumber", 0);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.addGroup(params.toString());
    }

    /**
     * 修改分组
     *
     * @param themeGroupTitle 标题
     * @param groupGuid       分组guid
     */
    public static Call<ResponseBody> editGroup(String themeGroupTitle, String groupGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("groupname", themeGroupTitle);
        params.addProperty("groupguid", groupGuid);
        // The order number is reset to 0 on every edit.
        params.addProperty("ordernumber", 0);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.editGroup(params.toString());
    }

    /**
     * 删除分组
     *
     * @param groupGuid 分组guid
     */
    public static Call<ResponseBody> deleteGroup(String groupGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("groupguid", groupGuid);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.deleteGroup(params.toString());
    }

    /**
     * 添加地址簿
     *
     * @param groupGuid  地址簿分组guid
     * @param contactIds 添加的联系人
     */
    public static Call<ResponseBody> addAddressBook(String groupGuid, String contactIds) {
        JsonObject params = new JsonObject();
        params.addProperty("groupguid", groupGuid);
        // The contactIds string is sent unchanged as "objectguid"; any joining of several ids
        // happens before this call.
        params.addProperty("objectguid", contactIds);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.addAddressBook(params.toString());
    }

    /**
     * 删除地址簿
     *
     * @param groupGuid 地址簿分组guid
     */
    public static Call<ResponseBody> deleteAddressBook(String groupGuid, String objectGuid) {
        JsonObject params = new JsonObject();
        params.addProperty("groupguid", groupGuid);
        // Both guids are forwarded as given, with no null check.
        params.addProperty("objectguid", objectGuid);
        ContactService service = ApiServiceFactory.request(resolveBaseUrl(), ContactService.class);
        if (service == null) return null;
        return service.deleteAddressBook(params.toString());
    }
}
