/*
 * Answers contact queries from a key/value request map by reading the local ContactDao and
 * returning JSON through a ResponseCallback. invoke checks the map, then executeOperation hands a
 * Callable to the shared AsyncTask runner. The Callable picks a branch by the case-insensitive
 * "method" key and builds a JsonObject from DAO results, and the TaskCallback forwards that object
 * or a failure to the caller. The Gson instance and the runner are created lazily on first use and
 * then reused, so invoke must set gson before executeOperation runs.
 */
package com.quaralia.contact.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.contact.bean.OUBean;
import com.quaralia.contact.bean.UserBean;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.contact.db.ContactDao;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.plugin.PluginAction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 本地数据库的操作都在这里实现
 * **/
public class ContactOperation extends PluginAction {

    /**
     * Created on the first executeOperation call and reused for every later request.
     */
    private AsyncTask taskRunner;

    @Override
    public void invoke(final Context context, final Map<String, String> map, final ResponseCallback<JsonObject> callback) {
        // gson must exist before the Callable runs, because the branches serialise their results
        // through it.
        if (gson == null) {
            gson = new Gson();
        }
        // Only a map accepted by checkNotNull is dispatched; otherwise nothing is scheduled here.
        if (checkNotNull(map, callback)) {
            executeOperation(map, callback);
        }
    }


    private Gson gson;

    private void executeOperation(final Map<String, String> map, final ResponseCallback<JsonObject> callback) {
        if (taskRunner == null){
            taskRunner = new AsyncTask();
        }
        taskRunner.execute(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                JsonObject jsonObject = null;
                // Absent keys come back as null. A branch whose required key is missing leaves
                // jsonObject null, and so does an unrecognised method.
                String method = map.get("method");
                String ouguid = map.get("ouguid");
                String userguid = map.get("userguid");
                String keyword = map.get("keyword");
                String currentPageIndexStr = map.get("currentpageindex");
                String pageSizeStr = map.get("pagesize");
                String sequenceId = map.get("sequenceid");

                if ("getOUAndUserList".equalsIgnoreCase(method)) {
                    if (ouguid != null) {
                        jsonObject = new JsonObject();
                        List<OUBean> ouList = ContactDao.getChildOus(ouguid);
                        List<UserBean> userList = ContactDao.getUsersByOu(ouguid);
                        jsonObject.add("oulist", gson.toJsonTree(ouList));
                        jsonObject.add("userlist", gson.toJsonTree(userList));
                    }
                } else if ("getParentOUList".equalsIgnoreCase(method)) {
                    if (ouguid != null) {
                        jsonObject = new JsonObject();
                        List<OUBean> oUBeanList = ContactDao.getOuPath(ouguid);
                        jsonObject.add("infolist", gson.toJsonTree(oUBeanList));
                    }
                } else if ("getContactDetailInfo".equalsIgnoreCase(method)) {
                    // sequenceid serves as a fallback user id, so a map with only sequenceid=u1
                    // looks up the details of u1. An unknown user yields an empty object rather
                    // than null.
                    if (userguid == null) {
                        userguid = sequenceId;
                    }
                    if (userguid != null) {
                        UserDetailBean userDetailBean = ContactDao.getUserDetail(userguid);
                        if (userDetailBean != null) {
                            jsonObject = gson.toJsonTree(userDetailBean).getAsJsonObject();
                        } else {
                            jsonObject = new JsonObject();
                        }
                    }
                } else if ("getOUInfo".equalsIgnoreCase(method)) {

                    // With no ouguid, the OU of the given user is used instead; an explicit ouguid
                    // wins when both are present.
                    if (ouguid == null && userguid != null) {
                        ouguid = ContactDao.getUserOuGuid(userguid);
                    }

                    if (ouguid != null) {
                        OUBean ouBean = ContactDao.getOu(ouguid);
                        if (ouBean != null) {
                            jsonObject = gson.toJsonTree(ouBean).getAsJsonObject();
                        } else {
                            jsonObject = new JsonObject();
                        }
                    }
                } else if ("getRecentContacts".equalsIgnoreCase(method)) {
                    // Takes no request keys; infolist holds whatever list the DAO returns.
                    jsonObject = new JsonObject();
                    List<UserBean> userBeanList = ContactDao.getCurrentContacts();
                    jsonObject.add("infolist", gson.toJsonTree(userBeanList));

                } else if ("deleteRecentContacts".equalsIgnoreCase(method)) {
                    if (userguid != null) {
                        // The empty object signals success; nothing from the removal is returned.
                        jsonObject = new JsonObject();
                        ContactDao.removeCurrentContact(userguid);
                    }
                } else if ("addRecentContact".equalsIgnoreCase(method)) {
                    // The entire request map, method key included, is turned into JSON and parsed
                    // as a UserBean. Map keys that match UserBean field names fill the bean, and
                    // Gson ignores the other keys.
                    UserBean userBean = gson.fromJson(gson.toJson(map), new TypeToken<UserBean>() {
                    }.getType());
                    if (userBean != null) {
                        jsonObject = new JsonObject();
                        ContactDao.addCurrentContact(userBean);
                    }
                } else if ("getSecondOUList".equalsIgnoreCase(method)) {
                    if (userguid != null) {
                        jsonObject = new JsonObject();
                        List<OUBean> ouBeanList = ContactDao.getOusByUser(userguid);
                        jsonObject.add("infolist", gson.toJsonTree(ouBeanList));
                    }
                } else if ("getParentOUInfo".equalsIgnoreCase(method)) {
                    if (ouguid != null) {
                        OUBean ouBean = ContactDao.getOu(ouguid);
                        if (ouBean != null) {
                            // Returns the parent of the given OU. A missing given OU leaves the
                            // result null, while a missing parent yields an empty object.
                            ouBean = ContactDao.getOu(ouBean.parentouguid);
                            if (ouBean != null) {
                                jsonObject = gson.toJsonTree(ouBean).getAsJsonObject();
                            } else {
                                jsonObject = new JsonObject();
                            }
                        }
                    }
                } else if ("searchContactsWithKeyword".equalsIgnoreCase(method)) {
                    // Proceeds only when checkNotNull accepts the keyword; otherwise jsonObject
                    // stays null.
                    if (checkNotNull(keyword, callback)) {
                        jsonObject = new JsonObject();
                        List<UserBean> userBeanList = null;
                        // Paging applies only when both currentpageindex and pagesize are
                        // non-empty. With currentpageindex=2 and pagesize=abc both are non-empty,
                        // so searchUsersPaged receives 2 and the default 0 as the size. Giving
                        // only one of the two falls back to the full search.
                        if (!TextUtils.isEmpty(currentPageIndexStr) && !TextUtils.isEmpty(pageSizeStr)) {
                            int currentPageIndex = ParseUtil.toIntWithDefault(currentPageIndexStr, 0);
                            int pageSize = ParseUtil.toIntWithDefault(pageSizeStr, 0);
                            userBeanList = ContactDao.searchUsersPaged(keyword, currentPageIndex, pageSize);
                        } else {
                            userBeanList = ContactDao.searchUsers(keyword);
                        }
                        jsonObject.add("infolist", gson.toJsonTree(userBeanList));
                    }
                }
                // A null returned here reaches onSuccess, where checkNotNull decides how it is
                // handled.
                return jsonObject;
            }
        }, new TaskCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // callback may be null, so it is tested again before onResponse.
                if (checkNotNull(result, callback)) {
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Any reported error becomes code -1 with a fixed message; the throwable itself is
                // not passed on.
                if (callback != null) {
                    callback.onFailure(-1, "调用失败", null);
                }
            }
        });
    }
}
