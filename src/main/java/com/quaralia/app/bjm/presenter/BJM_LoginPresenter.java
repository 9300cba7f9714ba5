/*
 * Runs login as a chain of asynchronous callbacks. startLogin encrypts the password and
 * requestToken signs in. checkOAVersion checks the server when the stored version is missing or
 * differs; requestUserInfo saves the profile, checkEMP validates the user, and loginIM ends with
 * onLoginSuccess. Each step starts the next only from its success callback, and a failure ends the
 * chain with a view failure call. onDestroy nulls the view, model and page control, so callbacks
 * still pending stop at isViewReleased. checkMoreFail and loginMoreFail keep a per-account failure
 * count and lock time in ConfigStore.
 */
package com.quaralia.app.bjm.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.contact.LoginModel;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.presenter.LoginPresenter;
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
 * OA登录Presenter，处理OA不同版本之间连接
 */
public class BJM_LoginPresenter extends LoginPresenter {

    private static final String TAG = "OA_LoginPresenter";

    /**
     * These three references are nulled in onDestroy, and callbacks test them through
     * isViewReleased before touching the view.
     */
    private ActivityControl pageControl;
    private LoginContract.LoginView loginView;
    private LoginContract.LoginModel loginModel;
    private UpdateChecker updateApp;
    /**
     * Set when the login request is sent. It is cleared when a step ends the chain, or just before
     * the version check begins.
     */
    private boolean isLogining = false;
    /**
     * The ConfigStore key for the failure record; checkMoreFail replaces it with lock_ plus the
     * account. Its value has the form time+count, with time in epoch milliseconds and count 0
     * meaning the account is locked.
     */
    private String lockLoginid = "lock_";
    /**
     * A clock reading shared by both lockout methods; each writes it before comparing it with the
     * stored time.
     */
    private long currentTime = 0l;
    private boolean checkDecice = true;

    public BJM_LoginPresenter(ActivityControl pageControl, LoginContract.LoginView loginView) {
        super(pageControl, loginView);
        this.pageControl = pageControl;
        this.loginView = loginView;
        loginModel = new LoginModel();
    }

    @Override
    public void start() {
        // Runs the update check only when the launching intent asks for it with needCheckUpdate; a
        // missing extra counts as false.
        boolean needCheckUpdate = pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false);
        if (needCheckUpdate) {
            updateApp = new UpdateChecker(pageControl);
            updateApp.setShowProgress(true);
            updateApp.setToastIfNoUpdate(false);
            updateApp.checkUpdate();
        }
        // Prefills the last saved account in either case.
        loginView.showLastLoginId(loginModel.getSavedLoginId());
    }

    @Override
    public void onDestroy() {
        // Releases the update checker, then nulls the view, model and page control so callbacks
        // still in flight see isViewReleased as true.
        if (updateApp != null) {
            updateApp.release();
            updateApp = null;
        }
        if (loginView != null) {
            loginView = null;
        }
        if (loginModel != null) {
            loginModel = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        super.onDestroy();
    }

    /**
     * Encrypts the password first; the encrypted form, not the plain one, goes to requestToken and
     * later on to loginIM.
     */
    @Override
    public void startLogin(final String loginid, final String pwd, final Map<String, String> extraParams) {
        // 密码加密
        OaPushManager.getInstance().encryptPassword(pageControl.getContext(), pwd, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                // An empty encrypted result is treated like an encryption failure; only a
                // non-empty one moves on to requestToken.
                if (isViewReleased()) return;
                if (!TextUtils.isEmpty(response)) {
                    requestToken(loginid, response, extraParams);
                } else {
                    loginView.onLoginFail("登录失败.密码加密异常");
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                if (isViewReleased()) return;
                loginView.onLoginFail("登录失败.密码加密异常");
            }
        });
    }

    /**
     * 第三步：根据帐号密码，登录OA，获取TOKEN
     *
     * @param loginid 帐号
     * @param pwd     加密过的密码
     */
    public void requestToken(final String loginid, final String pwd, final Map<String, String> extraParams) {
        // Marks the login as running before the request is sent, so isLogining reports true until
        // a later step clears it.
        isLogining = true;
        loginModel.isLoginEnabled();
        // 请求登录
        loginModel.loginWithParams(pageControl.getContext(), loginid, pwd, extraParams, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (isViewReleased()) return;
                // When the stored oa_version is missing or differs from the app's, the server
                // version is checked first. Otherwise the failure record is cleared and user info
                // is fetched directly.
                if (getVersionState(pageControl)) {
                    isLogining = false;
                    checkOAVersion(loginid, pwd);
                } else {
                    ConfigStore.removeConfigValue(lockLoginid);
                    requestUserInfo(loginid, pwd);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                // The flag is cleared before the released check, so it is reset even after the
                // page is gone.
                isLogining = false;
                if (isViewReleased()) return;
                // Only error code 200 counts toward the lockout. loginMoreFail records the failure
                // and returns true on the fifth one within its window, which shows the lockout
                // view instead of the message.
                if (errorCode == 200) {
                    if (loginMoreFail()) {
                        loginView.onLoginMoreFail();
                    } else {
                        loginView.onLoginFail(errorMessage);
                    }
                } else {
                    loginView.onLoginFail(errorMessage);
                }
            }
        });
    }

    /**
     * 登录后校验服务器版本，通过后存储版本信息
     */
    public void checkOAVersion(final String loginid, final String pwd) {
        // The success path and the user's confirm choice both store the app's oa_version, clear
        // the failure record and continue to requestUserInfo.
        loginModel.checkServer(pageControl.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (isViewReleased()) return;
                // 版本校验通过则存储版本信息
                ConfigStore.setConfigValue("oa_version", pageControl.getContext().getString(R.string.oa_version));
                // 登录次数校验通过
                ConfigStore.removeConfigValue(lockLoginid);
                //第四步：登录成功、获取输入的用户名的个人信息
                requestUserInfo(loginid, pwd);
            }


            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                if (isViewReleased()) return;
                // Lets the user continue despite a failed check. Declining marks the session
                // logged out, clears the saved login and closes the activity.
                DialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.warn), errorMessage + "是否继续？", false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 版本校验通过则存储版本信息
                                ConfigStore.setConfigValue("oa_version", pageControl.getContext().getString(R.string.oa_version));
                                // 登录次数校验通过
                                ConfigStore.removeConfigValue(lockLoginid);
                                //第四步：登录成功、获取输入的用户名的个人信息
                                requestUserInfo(loginid, pwd);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 版本校验不通过，则强制退出
                                UserSession.getInstance().setLogin(false);
                                clearLoginInfo();
                                pageControl.getActivity().finish();
                            }
                        });
            }
        });
    }

    /**
     * True when no oa_version is stored or it differs from the app's string resource, which in
     * effect means whenever the two are not equal. The pageControl argument shadows the field.
     */
    public boolean getVersionState(ActivityControl pageControl) {
        return TextUtils.isEmpty(ConfigStore.getConfigValue("oa_version")) || (!TextUtils.isEmpty(ConfigStore.getConfigValue("oa_version")) && !ConfigStore.getConfigValue("oa_version").equals(pageControl.getContext().getString(R.string.oa_version)));
    }

    /**
     * True once onDestroy has nulled any of the three references.
     */
    private boolean isViewReleased() {
        return loginView == null || loginModel == null || pageControl == null;
    }

    @Override
    public void initFaceLoginView(String loginId) {

    }

    /**
     * Hands off to the model's clearSavedLogin; it is also called when the user declines after a
     * failed version check.
     */
    @Override
    public void clearLoginInfo() {
        loginModel.clearSavedLogin();
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    /**
     * Returns false while the account is locked. The key becomes lock_ plus loginId when the
     * current record is empty or the key does not contain loginId. An empty record or a positive
     * count allows login. Count 0, or an unparseable count, within 600 s of the stored time resets
     * that time to now and blocks, so each blocked try restarts the ten minutes. E.g. locked at 0
     * s, a try at 300 s blocks and moves the time to 300 s; a try at 905 s clears the record and
     * allows.
     */
    @Override
    public boolean checkMoreFail(String loginId) {
        if (TextUtils.isEmpty(ConfigStore.getConfigValue(lockLoginid)) || !lockLoginid.contains(loginId)) {
            lockLoginid = "lock_" + loginId;
        }
        String listStr = ConfigStore.getConfigValue(lockLoginid);
        if (TextUtils.isEmpty(listStr)) {
            return true;
        } else {
            int count = ParseUtil.toIntWithDefault(listStr.split("\\+")[1], -1);
            long lastTime = Long.parseLong(listStr.split("\\+")[0]);
            currentTime = System.currentTimeMillis();
            if (count > 0) {
                return true;
            } else if ((currentTime - lastTime) / 1000 < 600) {
                ConfigStore.setConfigValue(lockLoginid, currentTime + "+" + count);
                return false;
            } else {
                ConfigStore.removeConfigValue(lockLoginid);
                return true;
            }
        }
    }

    /**
     * Records one failure and reports whether it locks the account. A failure within 60 s of the
     * stored time adds one. Otherwise the count restarts at 1 with the time set to now, so the
     * window runs from the first failure of a run. The fifth failure stores count 0 with the
     * current time and returns true. E.g. failures at 0, 10, 20, 30 and 40 s give counts 1 to 5,
     * and the last one locks.
     */
    private boolean loginMoreFail() {

        String listStr = ConfigStore.getConfigValue(lockLoginid);
        currentTime = System.currentTimeMillis();
        long lastTime;
        int count;
        if (TextUtils.isEmpty(listStr)) {
            lastTime = currentTime;
            count = 1;
        } else {
            lastTime = Long.parseLong(listStr.split("\\+")[0]);
            count = ParseUtil.toIntWithDefault(listStr.split("\\+")[1], -1);
            if ((currentTime - lastTime) / 1000 < 60) {
                count = count + 1;
            } else {
                lastTime = currentTime;
                count = 1;
            }
        }
        boolean lockFlag;
        if (count > 4) {
            lockFlag = true;
            lastTime = currentTime;
            count = 0;
        } else {
            lockFlag = false;
        }
        // The record is saved even when no lock happens, so the next call continues the count.
        ConfigStore.setConfigValue(lockLoginid, lastTime + "+" + count);

        return lockFlag;
    }

    /**
     * Saves the profile to the session before checkEMP, because checkEMP reads loginid, userguid
     * and displayname from the session.
     */
    private void requestUserInfo(final String loginid, final String pwd) {
        loginModel.fetchUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (isViewReleased()) return;
                if (response != null) {
                    // With the qim|fastmsg|ccim feature enabled, a response without a non-empty
                    // sequenceid fails the login and nothing is saved.
                    if (UserSession.getInstance().isFeatureEnabled("qim|fastmsg|ccim")) {
                        if (response.has("sequenceid")) {
                            String sequenceid = response.get("sequenceid").getAsString();
                            if (!TextUtils.isEmpty(sequenceid)) {
                                UserSession.getInstance().setUserInfo(response.toString());
                                checkEMP(loginid, pwd);
                            } else {
                                isLogining = false;
                                loginView.onLoginFail("缺少即时通讯id");
                            }
                        } else {
                            isLogining = false;
                            loginView.onLoginFail("缺少即时通讯id");
                        }
                    } else {
                        UserSession.getInstance().setUserInfo(response.toString());
                        checkEMP(loginid, pwd);
                    }
                } else {
                    isLogining = false;
                    loginView.onLoginFail(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                isLogining = false;
                if (isViewReleased()) return;
                loginView.onLoginFail(errorMessage);
            }
        });
    }

    private void checkEMP(final String loginid, final String pwd) {
        JSONObject userSession = UserSession.getInstance().getUserInfo();
        loginModel.loginWithCode(pageControl.getContext(), userSession.optString("loginid"),
                userSession.optString("userguid"), userSession.optString("displayname"), new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (isViewReleased()) return;
                        // Reads code from the response as a JSON object. Code 1010 ends the chain
                        // with onCheckFail; any other code continues to loginIM.
                        int code = ((JsonObject) response).get("code").getAsInt();
                        if (code == 1010) {
                            isLogining = false;
                            loginView.onCheckFail();
                        } else {
                            loginIM(loginid, pwd);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                        isLogining = false;
                        if (isViewReleased()) return;
                        loginView.onLoginFail(errorMessage);
                    }
                });
    }

    private void loginIM(final String loginid, final String pwd) {
        // The last step of the chain, and the only place onLoginSuccess is called.
        loginModel.login(pageControl.getContext(), loginid, pwd, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                isLogining = false;
                if (isViewReleased()) return;
                loginView.onLoginSuccess();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                isLogining = false;
                if (isViewReleased()) return;
                loginView.onLoginFail(errorMessage);
            }
        });
    }
}
