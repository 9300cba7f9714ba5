/*
 * Drives the login screen through a chain of asynchronous steps: the password is encrypted, login
 * is sent with the id and extra params, an optional server version check runs, the profile is
 * fetched into UserSession, the device is verified, and a final login call reports success. Each
 * request callback first checks isViewReleased, because onDestroy nulls the view, model and
 * control and late responses must then be dropped. Failed-attempt counting and the temporary lock
 * share one ConfigStore entry whose key is held in lockKeyPrefix.
 */
package com.quaralia.app.oa.login;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contact.LoginModel;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.route.UpdateChecker;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

/**
 * Extends the base presenter of the same simple name but keeps its own control, view and model
 * references, which onDestroy clears.
 */
public class LoginPresenter extends com.quaralia.app.presenter.LoginPresenter {

    private ActivityControl control;

    /**
     * Created only when the launching intent asks for an update check; released and cleared in
     * onDestroy.
     */
    private UpdateChecker updateHelper;
    private boolean loggingIn = false;
    /**
     * Key of the failure-count entry; starts as the bare prefix and is rewritten by checkMoreFail
     * to prefix plus the params string.
     */
    private String lockKeyPrefix = "lock_";
    private long lastAttemptTime = 0;
    private boolean checkUpdateEnabled = true;

    private LoginContract.LoginModel loginModel;
    private LoginContract.LoginView loginView;

    public LoginPresenter(ActivityControl control, LoginContract.LoginView view) {
        super(control, view);
        this.control = control;
        this.loginView = view;
        loginModel = new LoginModel();
    }

    @Override
    public void start() {
        // The update check runs only when the activity was started with needCheckUpdate true;
        // progress shows, but no toast appears when nothing is new.
        if (control.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateHelper = new UpdateChecker(control);
            updateHelper.setShowProgress(true);
            updateHelper.setToastIfNoUpdate(false);
            updateHelper.checkUpdate();
        }
        loginView.showLastLoginId(loginModel.getSavedLoginId());
    }

    @Override
    public void onDestroy() {
        if (updateHelper != null) {
            updateHelper.release();
            updateHelper = null;
        }
        if (loginView != null) {
            loginView = null;
        }
        if (loginModel != null) {
            loginModel = null;
        }
        if (control != null) {
            control = null;
        }
        super.onDestroy();
    }

    /**
     * True once onDestroy has nulled any of these references; request callbacks check it before
     * touching the view, model or control.
     */
    private boolean isViewReleased() {
        return loginView == null || loginModel == null || control == null;
    }

    @Override
    public void initFaceLoginView(String userid) {

    }

    /**
     * An empty encrypted result is treated like an encryption failure and shows the same message.
     */
    @Override
    public void startLogin(final String loginId, final String password, final Map<String, String> params) {
        OaPushManager.getInstance().encryptPassword(control.getContext(), password, new ResponseCallback<String>() {
            @Override
            public void onResponse(String newPassword) {
                if (isViewReleased()) return;
                if (!TextUtils.isEmpty(newPassword)) {
                    doLogin(loginId, newPassword, params);
                } else {
                    loginView.onLoginFail("登录失败.密码加密异常");
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String error, @Nullable JsonObject response) {
                if (isViewReleased()) return;
                loginView.onLoginFail("登录失败.密码加密异常");
            }
        });
    }

    /**
     * Marks login in progress, then on success either checks the server version or goes straight
     * to loading user info.
     */
    public void doLogin(final String loginId, final String password, Map<String, String> params) {
        loggingIn = true;
        loginModel.isLoginEnabled();
        loginModel.loginWithParams(control.getContext(), loginId, password, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (isViewReleased()) return;
                // When the stored version is missing or differs, loggingIn drops to false here
                // even though the chain continues through the server check.
                if (isVersionChanged(control)) {
                    loggingIn = false;
                    checkAppVersion(loginId, password);
                } else {
                    // A successful login clears the failure entry under the current lock key.
                    ConfigStore.removeConfigValue(lockKeyPrefix);
                    loadUserInfo(loginId, password);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String error, @Nullable JsonObject response) {
                loggingIn = false;
                if (isViewReleased()) return;
                // Only errCode 200 counts toward the lock; other codes report the error without
                // touching the count.
                if (errCode == 200) {
                    if (isLoginLocked()) {
                        loginView.onLoginMoreFail();
                    } else {
                        loginView.onLoginFail(error);
                    }
                } else {
                    loginView.onLoginFail(error);
                }
            }
        });
    }

    /**
     * On success, or when the user chooses to continue after a failure, the current version is
     * stored, so isVersionChanged is false on the next login.
     */
    public void checkAppVersion(final String loginId, final String password) {
        loginModel.checkServer(control.getContext(), new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                if (isViewReleased()) return;
                ConfigStore.setConfigValue("oa_version", control.getContext().getString(R.string.oa_version));
                ConfigStore.removeConfigValue(lockKeyPrefix);
                loadUserInfo(loginId, password);
            }

            @Override
            public void onFailure(int errCode, @Nullable String error, @Nullable JsonObject response) {
                if (isViewReleased()) return;
                // Continuing proceeds as on success; cancelling marks the session logged out,
                // clears the saved login and closes the activity.
                DialogHelper.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.warn), error + "是否继续？", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ConfigStore.setConfigValue("oa_version", control.getContext().getString(R.string.oa_version));
                        ConfigStore.removeConfigValue(lockKeyPrefix);
                        loadUserInfo(loginId, password);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UserSession.getInstance().setLogin(false);
                        clearLoginInfo();
                        control.getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Example: an empty stored version gives true; a stored value equal to the oa_version resource
     * gives false; any other value gives true.
     */
    public boolean isVersionChanged(ActivityControl control) {
        return (TextUtils.isEmpty(ConfigStore.getConfigValue("oa_version"))) || (!TextUtils.isEmpty(ConfigStore.getConfigValue("oa_version")) &&
                !ConfigStore.getConfigValue("oa_version").equals(control.getContext().getString(R.string.oa_version)));
    }

    @Override
    public void clearLoginInfo() {
        loginModel.clearSavedLogin();
    }

    @Override
    public boolean isLogining() {
        return loggingIn;
    }

    // Stored value is "<timestamp>+<failure count>"; a count of 0 or less marks a lock.
    @Override
    public boolean checkMoreFail(String jsonParams) {
        // The key is re-derived as prefix plus jsonParams unless an entry already exists under the
        // current key and that key contains jsonParams.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue(lockKeyPrefix)) || !lockKeyPrefix.contains(jsonParams)) {
            lockKeyPrefix = "lock_" + jsonParams;
        }
        String conditions = ConfigStore.getConfigValue(lockKeyPrefix);
        if (TextUtils.isEmpty(conditions)) {
            return true;
        }
        int times = ParseUtil.toIntWithDefault(conditions.split("\\+")[1], -1);
        long time = Long.parseLong(conditions.split("\\+")[0]);
        lastAttemptTime = System.currentTimeMillis();
        // A positive count means failures were recorded without reaching the lock, so login is
        // allowed.
        if (times > 0) {
            return true;
        }
        // A lock lasts 600 seconds, and each blocked check restamps it to now. Example: locked at
        // 40 s and checked at 100 s gives 60 < 600, so login is blocked and the stamp becomes 100
        // s; a check 600 s after the last stamp removes the entry and allows login.
        if ((lastAttemptTime - time) / 1000 < 600) {
            ConfigStore.setConfigValue(lockKeyPrefix, lastAttemptTime + "+" + times);
            return false;
        } else {
            ConfigStore.removeConfigValue(lockKeyPrefix);
            return true;
        }
    }

    // Counts failures within a minute of the first one; the fifth failure locks the login.
    private boolean isLoginLocked() {
        String conditions = ConfigStore.getConfigValue(lockKeyPrefix);
        lastAttemptTime = System.currentTimeMillis();
        long time;
        boolean locked = false;
        int times = 0;
        // A first failure, or one arriving 60 seconds or more after the stored start, opens a new
        // window with count 1.
        if (TextUtils.isEmpty(conditions)) {
            time = lastAttemptTime;
            times = 1;
        } else {
            time = Long.parseLong(conditions.split("\\+")[0]);
            times = ParseUtil.toIntWithDefault(conditions.split("\\+")[1], -1);
            if ((lastAttemptTime - time) / 1000 < 60) {
                times++;
            } else {
                time = lastAttemptTime;
                times = 1;
            }
        }
        // Example: failures at 0, 10, 20, 30 and 40 seconds store counts 1 to 4; the fifth makes
        // 5, so the entry becomes the 40-second stamp with count 0, which checkMoreFail treats as
        // locked.
        if (times > 4) {
            time = lastAttemptTime;
            times = 0;
            locked = true;
        }
        ConfigStore.setConfigValue(lockKeyPrefix, time + "+" + times);
        return locked;
    }

    /**
     * When the qim|fastmsg|ccim feature check passes, a missing or empty sequenceid aborts the
     * login before the profile is stored.
     */
    private void loadUserInfo(final String loginId, final String password) {
        loginModel.fetchUserInfo(control.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (isViewReleased()) return;
                if (response != null) {
                    if (UserSession.getInstance().isFeatureEnabled("qim|fastmsg|ccim")) {
                        if (!response.has("sequenceid") || TextUtils.isEmpty(response.get("sequenceid").getAsString())) {
                            loggingIn = false;
                            loginView.onLoginFail("缺少即时通讯id");
                            return;
                        }
                    }
                    // The profile must be stored first, because verifyDevice reads loginid,
                    // userguid and displayname back from UserSession.
                    UserSession.getInstance().setUserInfo(response.toString());
                    verifyDevice(loginId, password);
                } else {
                    loggingIn = false;
                    loginView.onLoginFail(null);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String error, @Nullable JsonObject response) {
                loggingIn = false;
                if (isViewReleased()) return;
                loginView.onLoginFail(error);
            }
        });
    }

    /**
     * A response code of 1010 routes to onCheckFail instead of the final login step.
     */
    private void verifyDevice(String loginId, String password) {
        JSONObject userJson = UserSession.getInstance().getUserInfo();
        loginModel.loginWithCode(control.getContext(),
                userJson.optString("loginid"),
                userJson.optString("userguid"),
                userJson.optString("displayname"),
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (isViewReleased()) return;
                        if (response.get("code").getAsInt() == 1010) {
                            loggingIn = false;
                            loginView.onCheckFail();
                        } else {
                            finishLogin(loginId, password);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String error, @Nullable JsonObject response) {
                        loggingIn = false;
                        if (isViewReleased()) return;
                        loginView.onLoginFail(error);
                    }
                });
    }

    /**
     * This is the last step of the chain and the only place where the view receives
     * onLoginSuccess, after loggingIn is cleared.
     */
    private void finishLogin(String name, String pwd) {
        loginModel.login(control.getContext(), name, pwd, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                loggingIn = false;
                if (isViewReleased()) return;
                loginView.onLoginSuccess();
            }

            @Override
            public void onFailure(int errCode, @Nullable String error, @Nullable JsonObject response) {
                loggingIn = false;
                if (isViewReleased()) return;
                loginView.onLoginFail(error);
            }
        });
    }
}
