/*
 * Keeps the local contact database in step with the server's organization units and users. start
 * does a full download when syncAll is set or no last sync time is stored, and otherwise an
 * incremental one since that time. Each network call is chained through request and a Step, so the
 * next call or the save runs only after the previous response arrives. A request failure ends the
 * chain through fail. save writes to ContactDao on a background task and, on success, stores the
 * start time and hands an empty JsonObject to callback.
 */
package com.quaralia.contact.sync;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.contact.bean.OUBean;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.contact.db.ContactDao;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 组织人员同步到本地通讯录数据库。
 * 全量：清空后下载全部组织、分页下载全部人员；增量：按上次同步时间下载新增、修改、删除的组织和人员。
 * 同步成功后记录同步时间 key_lastSynTime（yyyy-MM-dd HH:mm:ss）。
 */
public class OrgSyncer {

    /**
     * Written only after a successful save, so a failed run keeps the previous time and the next
     * incremental run asks for the same changes again.
     */
    public static final String KEY_LAST_SYN_TIME = "key_lastSynTime";

    /**
     * Users per page in a full download; a page shorter than this ends the paging.
     */
    private static final int PAGE_SIZE = 500;

    private final Gson gson = new Gson();
    /**
     * Set by start and cleared only in the success callback of save or in fail.
     */
    private boolean syncing;
    private boolean syncAll;
    private ResponseCallback<JsonObject> callback;
    private AsyncTask taskRunner;
    /**
     * Taken when start runs, before any request, and stored as the new last sync time once the
     * save succeeds.
     */
    private String syncTime;

    public boolean isSyncing() {
        return syncing;
    }

    public void setCallback(ResponseCallback<JsonObject> callback) {
        this.callback = callback;
    }

    public void setSyncAll(boolean syncAll) {
        this.syncAll = syncAll;
    }

    public void start(Context context) {
        syncing = true;
        syncTime = DateUtil.formatNow();
        String lastTime = ConfigStore.getConfigValue(KEY_LAST_SYN_TIME);
        // ConfigStore returns an empty string for a missing key, so a first run with no stored
        // time also takes the full download.
        if (syncAll || TextUtils.isEmpty(lastTime)) {
            loadAllOus(context);
        } else {
            loadChangedOus(context, lastTime);
        }
    }

    // ---------------- 全量 ----------------

    private void loadAllOus(final Context context) {
        request(context, ContactApi.getAllOuList(), new Step() {
            @Override
            void next(JsonObject custom) {
                List<OUBean> ous = toList(custom.get("oulist"), new TypeToken<List<OUBean>>() {
                }.getType());
                // Users are gathered into one list across pages, starting at page 1, and saved
                // together with the OUs once paging ends.
                loadUserPage(context, 1, ous, new ArrayList<UserDetailBean>());
            }
        });
    }

    private void loadUserPage(final Context context, final int pageIndex, final List<OUBean> ous,
                              final List<UserDetailBean> users) {
        request(context, ContactApi.getAllUserList(pageIndex, PAGE_SIZE), new Step() {
            @Override
            void next(JsonObject custom) {
                List<UserDetailBean> page = toList(custom.get("userlist"), new TypeToken<List<UserDetailBean>>() {
                }.getType());
                users.addAll(page);
                // For example, 1200 users give pages of 500, 500 and 200, and the third page ends
                // the loop; with exactly 1000 users a third, empty page is requested and ends it.
                if (page.size() < PAGE_SIZE) {
                    // clear is true so the old data is removed before the full lists are written;
                    // only add lists are passed here.
                    save(true, ous, null, null, users, null, null);
                } else {
                    loadUserPage(context, pageIndex + 1, ous, users);
                }
            }
        });
    }

    // ---------------- 增量 ----------------

    private void loadChangedOus(final Context context, final String lastTime) {
        request(context, ContactApi.getMakeSameOu(lastTime), new Step() {
            @Override
            void next(final JsonObject ouDelta) {
                // User changes are fetched only after the OU changes arrive, so both deltas are
                // saved in one task, and a failure in either request skips the save.
                request(context, ContactApi.getMakeSameUser(lastTime), new Step() {
                    @Override
                    void next(JsonObject userDelta) {
                        java.lang.reflect.Type ouType = new TypeToken<List<OUBean>>() {
                        }.getType();
                        java.lang.reflect.Type userType = new TypeToken<List<UserDetailBean>>() {
                        }.getType();
                        // A missing or non-array list in either response becomes an empty list.
                        save(false,
                                OrgSyncer.this.<OUBean>toList(ouDelta.get("addlist"), ouType),
                                OrgSyncer.this.<OUBean>toList(ouDelta.get("updatelist"), ouType),
                                OrgSyncer.this.<OUBean>toList(ouDelta.get("deletelist"), ouType),
                                OrgSyncer.this.<UserDetailBean>toList(userDelta.get("addlist"), userType),
                                OrgSyncer.this.<UserDetailBean>toList(userDelta.get("updatelist"), userType),
                                OrgSyncer.this.<UserDetailBean>toList(userDelta.get("deletelist"), userType));
                    }
                });
            }
        });
    }

    // ---------------- 保存 ----------------

    private void save(final boolean clear, final List<OUBean> addOus, final List<OUBean> updateOus,
                      final List<OUBean> deleteOus, final List<UserDetailBean> addUsers,
                      final List<UserDetailBean> updateUsers, final List<UserDetailBean> deleteUsers) {
        // One AsyncTask is created on first save and reused for later ones.
        if (taskRunner == null) {
            taskRunner = new AsyncTask();
        }
        taskRunner.execute(new Callable<Object>() {
            @Override
            public Object call() {
                // Clearing and writing run in the same background call in this order, so a full
                // sync replaces the old rows instead of adding to them.
                if (clear) {
                    ContactDao.clearAll();
                }
                ContactDao.saveOus(addOus, updateOus, deleteOus);
                ContactDao.saveUsers(addUsers, updateUsers, deleteUsers);
                return null;
            }
        }, new TaskCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                ConfigStore.setConfigValue(KEY_LAST_SYN_TIME, syncTime);
                syncing = false;
                if (callback != null) {
                    callback.onResponse(new JsonObject());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The exception itself is not passed on; the callback gets code -1 and a fixed
                // message.
                fail(-1, "同步失败");
            }
        });
    }

    private void fail(int code, String msg) {
        syncing = false;
        if (callback != null) {
            callback.onFailure(code, msg, null);
        }
    }

    /**
     * Returns a new empty list when the element is null, not a JSON array, or parses to null, so
     * callers never receive null.
     */
    private <T> List<T> toList(JsonElement element, java.lang.reflect.Type type) {
        if (element instanceof JsonArray) {
            List<T> list = gson.fromJson(element, type);
            if (list != null) {
                return list;
            }
        }
        return new ArrayList<>();
    }

    private void request(Context context, Call<ResponseBody> call, final Step step) {
        // A null call ends the sync at once through fail, and no network request is made.
        if (call == null) {
            fail(-1, "非法的请求地址或参数");
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject custom) {
                // A null body becomes an empty object, so a step never sees null and its lookups
                // fall back to empty lists.
                step.next(custom == null ? new JsonObject() : custom);
            }

            @Override
            public void onFailure(int httpCode, @Nullable String message, @Nullable JsonObject errResponse) {
                fail(httpCode, message);
            }
        }).call();
    }

    /**
     * One link of the sync chain; next receives the response of the request it was passed to.
     */
    private abstract static class Step {
        abstract void next(JsonObject custom);
    }
}
