/*
 * Contact plugin action: invoke reads a method name and its arguments from a string map and
 * dispatches to one handler per method, most of which build a Retrofit call through ContactApi,
 * run it with SimpleRequest and pass the JSON result or failure to the caller's callback. Several
 * handlers reshape the reply first, renaming ccworksequenceid to sequenceid when the ccim feature
 * is on or moving a list under infolist, and the detail handlers also write the user to the local
 * database through ContactDao. The lazily made Gson, the last search call and the OrgSyncer are
 * kept in fields, so they carry over between invocations on one instance.
 */
package com.quaralia.contact.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.contact.sync.OrgSyncer;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.contact.api.ContactApi;
import com.quaralia.contact.db.ContactDao;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerOperation extends PluginAction {
    /**
     * Created on the first synOrganization call and kept, so whether a sync is running is known
     * across later invocations on this instance.
     */
    private OrgSyncer orgSync;

    /**
     * Created lazily in invoke and used by the detail handlers' response callbacks to turn result
     * JSON into UserDetailBean.
     */
    private Gson gson;

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (gson == null) {
            gson = new Gson();
        }

        // When checkNotNull rejects params, no argument is read and no handler runs.
        if (checkNotNull(params, callback)) {
            // method is matched case-insensitively below; a null or unrecognized name falls
            // through to dataError.
            String method = params.get("method");

            // Every argument is read up front; an absent key is null here and each handler decides
            // which ones it requires.
            String userguid = params.get("userguid");
            String ouguid = params.get("ouguid");
            String type = params.get("type");
            String keyword = params.get("keyword");
            String groupguid = params.get("groupguid");
            String groupname = params.get("groupname");
            String objectguid = params.get("objectguid");
            String piccontenttype = params.get("piccontenttype");
            String piccontent = params.get("piccontent");
            String picpath = params.get("picpath");
            String issynall = params.get("issynall"); // 是否全部同步 0:否 1:是
            String key = params.get("key");
            String value = params.get("value");
            String oldpwd = params.get("oldpwd");
            String newpwd = params.get("newpwd");
            // Paging values stay strings here and are parsed by each paged handler.
            String currentPageIndex = params.get("currentpageindex");
            String pageSize = params.get("pagesize");
            String sequenceId = params.get("sequenceid");
            String encrypttype = params.get("encrypttype"); // 密码加密类型 0:明文 2:SM2密文 其他:默认加密

            if ("getOUAndUserList".equalsIgnoreCase(method)) { // 获取组织下子组织和子人员接口

                loadOuUsers(context, ouguid, callback);
            } else if ("getParentOUList".equalsIgnoreCase(method)) { // 获取上级组织列表

                loadParentOus(context, ouguid, callback);
            } else if ("getContactDetailInfo".equalsIgnoreCase(method)) {// 获取通讯录联系人详细信息

                loadContactDetail(context, userguid, sequenceId, callback);
            } else if ("getPersonalDetailInfo".equalsIgnoreCase(method)) { // 获取个人详细信息

                loadPersonalDetail(context, callback);
            } else if ("getUserInfo".equalsIgnoreCase(method)) { // 获取个人基本信息（登录用户基本信息）

                loadCurrentUser(context, callback);
            } else if ("getGroupList".equalsIgnoreCase(method)) { // 获取自己的分组列表

                loadGroups(context, type, callback);
            } else if ("getGroupMemberList".equalsIgnoreCase(method)) { // 获取分组成员列表

                loadGroupMembers(context, type, groupguid, keyword, currentPageIndex, pageSize, callback);
            } else if ("addMyGroup".equalsIgnoreCase(method)) { // 添加分组

                addGroup(context, groupname, callback);
            } else if ("editMyGroup".equalsIgnoreCase(method)) { // 修改分组

                editGroup(context, groupname, groupguid, callback);
            } else if ("deleteMyGroup".equalsIgnoreCase(method)) { // 删除分组

                deleteGroup(context, groupguid, callback);
            } else if ("addMyGroupMember".equalsIgnoreCase(method)) { // 批量为好友分组添加新成员

                addGroupMember(context, groupguid, objectguid, callback);
            } else if ("deleteMyGroupMember".equalsIgnoreCase(method)) { // 批量为好友分组删除成员

                deleteGroupMember(context, groupguid, objectguid, callback);
            } else if ("updatePersonalPhoto".equalsIgnoreCase(method)) { // 上传个人头像

                updatePersonalPhoto(context, piccontenttype, piccontent, picpath, callback);
            } else if ("editPersonalInfo".equalsIgnoreCase(method)) { // 编辑个人基本资料

                editPersonalInfo(context, key, value, callback);
            } else if ("editPersonalPwd".equalsIgnoreCase(method)) { // 修改自己的登录密码

                editPersonalPassword(context, oldpwd, newpwd, callback);
            } else if ("synOrganization".equalsIgnoreCase(method)) { // 人员同步

                syncOrganization(context, issynall, callback);
            } else if ("searchContactsWithKeyword".equalsIgnoreCase(method)) { // 根据关键字搜索（分页）

                // A missing keyword becomes an empty string so the search still runs instead of
                // being rejected.
                if (keyword == null) {
                    keyword = "";
                }

                loadOuUsersPage(context, keyword, currentPageIndex, pageSize, callback);
            } else if ("getUserDetailWithSequenceid".equalsIgnoreCase(method)) { // 根据人员ID获取用户详细信息

                loadUserDetailBySequenceId(context, sequenceId, callback);
            } else if ("getAllUserListWithOUGuid".equalsIgnoreCase(method)) { // 根据组织ID获取人员列表

                loadAllUsersByOu(context, ouguid, callback);
            } else if ("getUserInfoList".equalsIgnoreCase(method)) { // 根据用户ID或人员ID获取人员基本信息列表

                loadUserInfoList(context, userguid, sequenceId, callback);
            } else if ("getOUInfo".equalsIgnoreCase(method)) { // 获取组织信息

                loadOuInfo(context, ouguid, callback);
            } else if ("editPwd".equalsIgnoreCase(method)) { // 修改登录密码

                editPassword(context, oldpwd, newpwd, encrypttype, callback);
            } else {// 请求插件无效

                dataError(callback);
            }
        }
    }

    /**
     * Last search call made by loadOuUsersPage; a new search cancels it first unless it is already
     * cancelled, so overlapping searches do not both keep running.
     */
    private Call<ResponseBody> pendingRequest;

    /**
     * 根据关键字分页搜索人员
     *
     * @param context
     * @param keyword          查询关键字
     * @param currentPageIndex 当前页号(从1开始)
     * @param pageSize         页大小(-1不分页)
     * @param callback
     */
    private void loadOuUsersPage(Context context, String keyword, String currentPageIndex, String pageSize,
                                 ResponseCallback<JsonObject> callback) {
        // -1 and 1 are passed as fallbacks for an absent or unparsable value; e.g. pagesize "20"
        // with no currentpageindex gives size 20 and page 1, and no pagesize at all gives -1, the
        // unpaged case.
        int size = ParseUtil.toIntWithDefault(pageSize, -1);
        int pageIndex = ParseUtil.toIntWithDefault(currentPageIndex, 1);

        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        // The field is overwritten before the null check, so a null call from ContactApi also
        // drops the old reference.
        pendingRequest = ContactApi.searchUserByCondition(keyword, pageIndex, size);

        // checkNotNull decides here; when it rejects the call, no request is sent.
        if (checkNotNull(pendingRequest, callback)) {
            new SimpleRequest(context, pendingRequest, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    if (callback != null) {
                        JsonObject json = new JsonObject();
                        // Ids are renamed inside resultJson before userlist is copied;
                        // JsonObject.add stores that same array, so the renamed entries are what
                        // the caller sees.
                        convertUserListSequenceIds(resultJson, "userlist");
                        // The reply keeps only infolist (the userlist array) and usercount; other
                        // result fields are dropped, and a missing or non-array userlist leaves
                        // infolist out.
                        if (resultJson.get("userlist") instanceof JsonArray) {
                            json.add("infolist",
                                    resultJson.get("userlist"));
                        }
                        if (resultJson.has("usercount")) {
                            json.add("usercount", resultJson.get("usercount"));
                        }
                        // With no callback the reply is never built and the result is discarded.
                        callback.onResponse(json);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 获取组织下子组织和子人员控件
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadOuUsers(Context context, String ouguid, ResponseCallback<JsonObject> callback) {
        // Only when checkNotNull accepts ouguid is the call built; the response goes back whole
        // after the id rename.
        if (checkNotNull(ouguid, callback)) {
            Call<ResponseBody> originalCall = ContactApi.getOuListWithUser(ouguid);
            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject resultJson) {
                        // The rename runs only when there is a callback, since nothing else reads
                        // this result.
                        if (callback != null) {
                            convertUserListSequenceIds(resultJson, "userlist");

                            callback.onResponse(resultJson);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                        if (callback != null) {
                            callback.onFailure(errCode, errDesc, body);
                        }
                    }
                }).call();
            }
        }
    }

    /**
     * 上级组织接口
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadParentOus(Context context, String ouguid, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(ouguid, callback)) {
            // A blank ouguid such as "  " is answered at once with an empty object and no request
            // is made.
            if ("".equals(ouguid.trim())) {
                callback.onResponse(new JsonObject());
            } else {
                Call<ResponseBody> originalCall = ContactApi.getAllParentOu(ouguid);

                if (checkNotNull(originalCall, callback)) {
                    new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject resultJson) {
                            JsonObject json = new JsonObject();
                            // Only parentoulist is kept, under the key infolist; if it is missing
                            // or not an array, the caller still gets a success with an empty
                            // object.
                            if (resultJson.has("parentoulist") && resultJson.get("parentoulist") instanceof JsonArray) {
                                json.add("infolist", resultJson.get("parentoulist"));
                            }
                            callback.onResponse(json);
                        }

                        @Override
                        public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                            callback.onFailure(errCode, errDesc, body);
                        }
                    }).call();
                }
            }
        }
    }

    /**
     * 获取联系人详情
     *
     * @param context
     * @param userguid
     * @param callback
     */
    private void loadContactDetail(Context context, String userguid, String sequenceId,
                                   ResponseCallback<JsonObject> callback) {
        // At least one id is needed; when both are given, sequenceId is used and userguid is
        // ignored.
        if (userguid == null && sequenceId == null) {
            dataError(callback);
        } else {
            Call<ResponseBody> originalCall;
            if (sequenceId == null) {
                originalCall = ContactApi.getUserDetail(userguid);
            } else {
                originalCall = ContactApi.getUserDetailBySeqId(sequenceId);
            }
            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject resultJson) {
                        // The rename comes before Gson parsing so that, with ccim on, the stored
                        // bean's sequenceid holds the ccwork value.
                        convertSequenceIdIfCcim(resultJson);

                        // 数据库
                        UserDetailBean bean = gson.fromJson(resultJson.toString(), UserDetailBean.class);
                        // Gson matches the JSON keys against UserDetailBean's lowercase field
                        // names, so secondoulist is filled from the array of that name; the user
                        // row is updated on every successful reply, even when no callback was
                        // given.
                        ContactDao.updateUser(bean);

                        if (callback != null) {
                            callback.onResponse(resultJson);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                        if (callback != null) {
                            callback.onFailure(errCode, errDesc, body);
                        }
                    }
                }).call();
            }
        }
    }

    /**
     * 个人详情
     *
     * @param context
     * @param callback
     */
    private void loadPersonalDetail(Context context, ResponseCallback<JsonObject> callback) {
        // The logged-in user's own profile: the session photo URL is synced first, then ids are
        // renamed, the user row stored and the result passed back.
        Call<ResponseBody> originalCall = ContactApi.getPersonalDetail();

        if (checkNotNull(originalCall, callback)) {
            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    // A JSONException while updating the session photo is only printed, so the
                    // rename, database update and callback still happen.
                    try {
                        // 存用户信息
                        String oldPhotoUrl = UserSession.getInstance().getUserInfo().optString("photourl");
                        String photoUrl = resultJson.get("photourl").getAsString();
                        // The session is rewritten only when the URL changed; TextUtils.equals
                        // counts two nulls as equal.
                        boolean photoUrlUpdated = !TextUtils.equals(photoUrl, oldPhotoUrl);
                        if (photoUrlUpdated) {
                            // The session's user JSON is read, given the new photourl and stored
                            // back as a string.
                            JSONObject userJson = UserSession.getInstance().getUserInfo();
                            userJson.putOpt("photourl", photoUrl);
                            UserSession.getInstance().setUserInfo(userJson.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    convertSequenceIdIfCcim(resultJson);

                    // 数据库
                    UserDetailBean bean = gson.fromJson(resultJson.toString(), UserDetailBean.class);
                    // Same storage step as loadContactDetail, applied to the current user's own
                    // profile.
                    ContactDao.updateUser(bean);

                    if (callback != null) {
                        callback.onResponse(resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 当前用户的基本信息
     *
     * @param context
     * @param callback
     */
    private void loadCurrentUser(Context context, ResponseCallback<JsonObject> callback) {
        // This request alone is built with setAutoRefreshToken(false); the reply is passed back
        // after the id rename and is not stored.
        Call<ResponseBody> originalCall = ContactApi.getDeviceUserInfo();

        if (checkNotNull(originalCall, callback)) {
            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    convertSequenceIdIfCcim(resultJson);

                    if (callback != null) {
                        callback.onResponse(resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).setAutoRefreshToken(false).call();
        }
    }

    /**
     * 获取分组列表
     *
     * @param context
     * @param type     分组类型 public:公共	private:自有
     * @param callback
     */
    private void loadGroups(Context context, String type, ResponseCallback<JsonObject> callback) {
        // Only the exact string "public" selects public groups; null, "private" or "PUBLIC" all
        // pass false.
        Call<ResponseBody> originalCall = ContactApi.getMyGroupList("public".equals(type));

        if (checkNotNull(originalCall, callback)) {
            // The caller's callback receives the raw result with no reshaping.
            new SimpleRequest(context, originalCall, callback).call();
        }
    }

    /**
     * 获取分组成员列表
     *
     * @param context
     * @param type             分组类型 public:公共	private:自有
     * @param groupguid        分组ID
     * @param keyword          关键字，用来搜索新增成员，如果没有关键字，则搜索全部
     * @param currentPageIndex 当前页号(从1开始)
     * @param pageSize         页大小(-1不分页)
     * @param callback
     */
    private void loadGroupMembers(Context context, String type, String groupguid, String keyword, String currentPageIndex,
                                  String pageSize, ResponseCallback<JsonObject> callback) {
        int size = ParseUtil.toIntWithDefault(pageSize, -1);
        int pageIndex = ParseUtil.toIntWithDefault(currentPageIndex, 1);

        // Same "public" rule as loadGroups; groupguid and keyword go to ContactApi unchecked, and
        // paging falls back to -1 and 1 as in loadOuUsersPage.
        Call<ResponseBody> originalCall = ContactApi.getMyAddressBookList("public".equals(type), groupguid, keyword, pageIndex, size);

        if (checkNotNull(originalCall, callback)) {
            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    if (callback != null) {
                        convertUserListSequenceIds(resultJson, "userlist");

                        callback.onResponse(resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 添加分组
     *
     * @param context
     * @param groupname
     * @param callback
     */
    private void addGroup(Context context, String groupname, ResponseCallback<JsonObject> callback) {
        // Only groupname is required; the result is passed back unchanged.
        if (checkNotNull(groupname, callback)) {
            Call<ResponseBody> originalCall = ContactApi.addGroup(groupname);

            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, callback).call();
            }
        }
    }

    /**
     * 修改分组
     *
     * @param context
     * @param groupname
     * @param groupguid
     * @param callback
     */
    private void editGroup(Context context, String groupname, String groupguid, ResponseCallback<JsonObject> callback) {
        // Only the name is checked; groupguid is passed to ContactApi as given.
        if (checkNotNull(groupname, callback)) {
            Call<ResponseBody> originalCall = ContactApi.editGroup(groupname, groupguid);

            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, callback).call();
            }
        }
    }

    /**
     * 删除分组
     *
     * @param context
     * @param groupguid
     * @param callback
     */
    private void deleteGroup(Context context, String groupguid, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(groupguid, callback)) {
            Call<ResponseBody> originalCall = ContactApi.deleteGroup(groupguid);

            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, callback).call();
            }
        }
    }

    /**
     * 批量为好友分组添加新成员
     *
     * @param context
     * @param groupguid
     * @param objectguid
     * @param callback
     */
    private void addGroupMember(Context context, String groupguid, String objectguid,
                                ResponseCallback<JsonObject> callback) {
        // groupguid is required; objectguid is passed to ContactApi as given.
        if (checkNotNull(groupguid, callback)) {
            Call<ResponseBody> originalCall = ContactApi.addAddressBook(groupguid, objectguid);

            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, callback).call();
            }
        }
    }

    /**
     * 批量为好友分组删除成员
     *
     * @param context
     * @param groupguid
     * @param objectguid
     * @param callback
     */
    private void deleteGroupMember(Context context, String groupguid, String objectguid,
                                   ResponseCallback<JsonObject> callback) {
        if (checkNotNull(groupguid, callback)) {
            Call<ResponseBody> originalCall = ContactApi.deleteAddressBook(groupguid, objectguid);

            if (checkNotNull(originalCall, callback)) {
                new SimpleRequest(context, originalCall, callback).call();
            }
        }
    }

    /**
     * 上传个人头像
     *
     * @param context
     * @param piccontenttype
     * @param piccontent
     * @param callback
     */
    private void updatePersonalPhoto(Context context, String piccontenttype, String piccontent, String picpath,
                                     ResponseCallback<JsonObject> callback) {
        // The content type is required first, then the content and path together.
        if (checkNotNull(piccontenttype, callback)) {
            if (checkNotNull(piccontent + picpath, callback)) {
                // Stays null when no call can be built, which the check below turns into
                // dataError.
                Call<ResponseBody> originalCall = null;

                // A non-empty picpath wins and uploads that file; otherwise piccontent is sent
                // inline. A path to a file that does not exist leaves originalCall null and ends
                // in dataError, with no fallback to piccontent.
                if (!TextUtils.isEmpty(picpath)) {
                    File file = new File(picpath);

                    if (file.exists()) {
                        originalCall = ContactApi.uploadPhoto(piccontenttype, file);
                    }
                } else {
                    originalCall = ContactApi.editPersonalPhoto(piccontenttype, piccontent);
                }

                if (originalCall == null) {
                    dataError(callback);
                } else {
                    new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject resultJson) {
                            // 刷新头像缓存
                            String userCachePath = UserSession.getInstance().getUserPhotoUrl();

                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.getDiskCache().get(userCachePath).delete();
                            imageLoader.getDiskCache().remove(userCachePath);

                            // 更新用户信息
                            if (resultJson.has("photourl")) {
                                String photoUrl = resultJson.get("photourl").getAsString();

                                try {
                                    JSONObject userJson = UserSession.getInstance().getUserInfo();
                                    userJson.putOpt("photourl", photoUrl);
                                    UserSession.getInstance().setUserInfo(userJson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (callback != null) {
                                callback.onResponse(resultJson);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                            if (callback != null) {
                                callback.onFailure(errCode, errDesc, body);
                            }
                        }
                    }).call();
                }
            }
        }
    }

    /**
     * 编辑个人基本资料
     *
     * @param context
     * @param key
     * @param value
     * @param callback
     */
    private void editPersonalInfo(Context context, String key, String value, ResponseCallback<JsonObject> callback) {
        // Only key is required; value may be null and is sent as is.
        if (checkNotNull(key, callback)) {
            Call<ResponseBody> originalCall = ContactApi.editPersonalInfo(key, value);

            new SimpleRequest(context, originalCall, callback).call();
        }
    }

    /**
     * 修改自己的登录密码
     *
     * @param context
     * @param oldpwd
     * @param newpwd
     * @param callback
     */
    private void editPersonalPassword(Context context, String oldpwd, String newpwd,
                                      ResponseCallback<JsonObject> callback) {
        if (checkNotNull(newpwd, callback)) {
            // Both passwords pass through EncryptUtil.encrypt before sending and only newpwd is
            // required; this is the same request editPwd sends for an unrecognized encrypttype.
            Call<ResponseBody> originalCall = ContactApi.changePassword(EncryptUtil.encrypt(oldpwd), EncryptUtil.encrypt(newpwd));

            new SimpleRequest(context, originalCall, callback).call();
        }
    }

    /**
     * 根据人员ID获取用户详细信息
     *
     * @param context
     * @param sequenceid
     * @param callback
     */
    private void loadUserDetailBySequenceId(Context context, String sequenceid, ResponseCallback<JsonObject> callback) {
        // Unlike loadContactDetail, this lookup stores nothing in the database; the caller only
        // gets the renamed result.
        if (checkNotNull(sequenceid, callback)) {
            Call<ResponseBody> originalCall = ContactApi.getUserDetailBySeqId(sequenceid);

            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    if (callback != null) {
                        convertSequenceIdIfCcim(resultJson);

                        callback.onResponse(resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 根据组织ID获取人员列表
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadAllUsersByOu(Context context, String ouguid, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(ouguid, callback)) {
            // Page 1 with size -1 asks for every user of the organization in one request, the
            // unpaged case of the paging rule above.
            Call<ResponseBody> originalCall = ContactApi.getUserListByParentOu(ouguid, 1, -1);

            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    if (callback != null) {
                        convertUserListSequenceIds(resultJson, "userlist");

                        callback.onResponse(resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 根据用户ID或人员ID获取人员基本信息列表
     *
     * @param context
     * @param userguid
     * @param sequenceid
     * @param callback
     */
    private void loadUserInfoList(Context context, String userguid, String sequenceid,
                                  ResponseCallback<JsonObject> callback) {
        // Either id suffices and both are forwarded; the list comes under infolist, so that key is
        // the one renamed.
        if (userguid == null && sequenceid == null) {
            dataError(callback);
        } else {
            Call<ResponseBody> originalCall = ContactApi.getUserInfoList(userguid, sequenceid);

            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    if (callback != null) {
                        convertUserListSequenceIds(resultJson, "infolist");

                        callback.onResponse(resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 获取组织信息
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadOuInfo(Context context, String ouguid, ResponseCallback<JsonObject> callback) {
        // Only a null ouguid is rejected; an empty string is still sent.
        if (ouguid == null) {
            dataError(callback);
        } else {
            Call<ResponseBody> originalCall = ContactApi.getOuDetail(ouguid);

            new SimpleRequest(context, originalCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject resultJson) {
                    // The ouinfo object is unwrapped and returned alone; when it is missing or not
                    // an object, the whole result goes to the caller as a failure with code -1 and
                    // no message.
                    if (resultJson.has("ouinfo") && resultJson.get("ouinfo") instanceof JsonObject) {
                        if (callback != null) {
                            callback.onResponse(resultJson.get("ouinfo").getAsJsonObject());
                        }
                    } else {
                        // This calls the anonymous callback's own onFailure, so the caller's
                        // callback is still null-checked there.
                        onFailure(-1, null, resultJson);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                    if (callback != null) {
                        callback.onFailure(errCode, errDesc, body);
                    }
                }
            }).call();
        }
    }

    /**
     * 同步组织人员
     *
     * @param context
     * @param issynall
     * @param callback
     */
    private void syncOrganization(Context context, String issynall, ResponseCallback<JsonObject> callback) {
        if (orgSync == null) {
            orgSync = new OrgSyncer();
        }

        // While a sync is running, a new request that has a callback is refused with code -1 and a
        // message instead of restarting it.
        if (orgSync.isSyncing() && callback != null) {
            callback.onFailure(-1, "正在同步...", null);
        } else {
            // Callback and mode are set before start; "1" passes true to setSyncAll, and any other
            // value, null included, passes false.
            orgSync.setCallback(callback);
            orgSync.setSyncAll("1".equals(issynall));
            orgSync.start(context);
        }
    }

    /**
     * 修改密码
     *
     * @param context
     * @param oldpwd      旧密码
     * @param newpwd      新密码
     * @param encrypttype 密码加密类型 0:明文 2:SM2密文 其他:默认加密
     * @param callback
     */
    private void editPassword(Context context, String oldpwd, String newpwd, String encrypttype,
                              ResponseCallback<JsonObject> callback) {
        if (checkNotNull(newpwd, callback)) {
            // A null or unrecognized encrypttype, e.g. "1", takes the last branch, the same
            // EncryptUtil request that editPersonalPwd sends.
            if ("0".equals(encrypttype)) {// 明文
                Call<ResponseBody> originalCall = ContactApi.changePassword(oldpwd, newpwd);

                new SimpleRequest(context, originalCall, callback).call();
            } else if ("2".equals(encrypttype)) {// SM2密文
                // SM2 encryption goes through a plugin and answers by callback, so the change
                // request is made later from inside those callbacks.
                editPasswordEncrypted(context, oldpwd, newpwd, encrypttype, callback);
            } else {// 默认加密
                Call<ResponseBody> originalCall = ContactApi.changePassword(EncryptUtil.encrypt(oldpwd), EncryptUtil.encrypt(newpwd));

                new SimpleRequest(context, originalCall, callback).call();
            }
        }
    }

    /**
     * Encrypts the old and then the new password through the sm.provider.operation plugin, one
     * after the other, and sends the change only after both succeed; either failure reports code 0
     * with a fixed message and drops the plugin's own error details.
     */
    private void editPasswordEncrypted(Context context, String oldpwd, String newpwd, String encrypttype,
                                       ResponseCallback<JsonObject> callback) {
        // 调用安全中间件进行加密
        Map<String, String> oldParams = new HashMap<>();
        oldParams.put("method", "encryptSM2");
        oldParams.put("plaintext", oldpwd);
        PluginRegistry.getInstance().invokeByPath(context, "sm.provider.operation", oldParams,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject resultJson) {
                        // The old ciphertext is read from the reply's result field and captured by
                        // the nested callback, which is why the second encryption starts only
                        // inside this reply.
                        String enryptedOldPwd = resultJson.get("result").getAsString();

                        // A new parameter map is built for the second plugin call rather than
                        // reusing oldParams.
                        Map<String, String> newParams = new HashMap<>();
                        newParams.put("method", "encryptSM2");
                        newParams.put("plaintext", newpwd);
                        PluginRegistry.getInstance().invokeByPath(context, "sm.provider.operation", newParams,
                                new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onResponse(JsonObject resultJson) {
                                        String enryptedNewPwd = resultJson.get("result").getAsString();
                                        Call<ResponseBody> originalCall = ContactApi.changePassword(enryptedOldPwd, enryptedNewPwd);

                                        // The caller's callback gets the server reply directly, as
                                        // in the other password branches.
                                        new SimpleRequest(context, originalCall, callback).call();
                                    }

                                    @Override
                                    public void onFailure(int errCode, @Nullable String errDesc,
                                                          @Nullable JsonObject body) {
                                        if (callback != null) {
                                            callback.onFailure(0, "密码加密失败", null);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject body) {
                        if (callback != null) {
                            callback.onFailure(0, "密码加密失败", null);
                        }
                    }
                });
    }

    /**
     * ccim 模式下，将列表中每个对象的 ccworksequenceid 替换为 sequenceid
     */
    private void convertUserListSequenceIds(JsonObject resultJson, String objName) {
        // Does nothing unless the ccim feature is on; a non-array value or a non-object entry is
        // skipped, and entries are changed in place.
        if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            if (resultJson.get(objName) instanceof JsonArray) {
                JsonArray userlist = (JsonArray) resultJson.get(objName);
                // E.g. with ccim on, {"userlist":[{"ccworksequenceid":"9"}]} becomes
                // {"userlist":[{"sequenceid":"9"}]}.
                for (int i = 0; i < userlist.size(); i++) {
                    if (userlist.get(i) instanceof JsonObject) {
                        renameCcWorkSequenceId((JsonObject) userlist.get(i));
                    }
                }
            }
        }
    }

    /**
     * Same rename for a single user object at the top level of the result.
     */
    private void convertSequenceIdIfCcim(JsonObject resultJson) {
        if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            renameCcWorkSequenceId(resultJson);
        }
    }

    private void renameCcWorkSequenceId(JsonObject userJson) {
        // A missing key or a JSON null leaves the object as it is, keeping any sequenceid;
        // otherwise the value overwrites sequenceid and the old key is removed, e.g.
        // {"sequenceid":"1","ccworksequenceid":"7"} becomes {"sequenceid":"7"}.
        if (userJson.has("ccworksequenceid") && !userJson.get("ccworksequenceid").isJsonNull()) {
            userJson.addProperty("sequenceid", userJson.get("ccworksequenceid").getAsString());
            userJson.remove("ccworksequenceid");
        }
    }
}
