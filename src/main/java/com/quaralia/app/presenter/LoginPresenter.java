/*
 * Runs the login flow as a chain of asynchronous model calls. The steps are credential login,
 * user-info fetch, the checkEMP user check, then loginIM, and each step starts the next only on
 * success while the control is still set. isLogining stays true from startLogin until a terminal
 * success or failure clears it. Failed password attempts are stored in ConfigStore as
 * "lastTime+count" under a "lock_"-prefixed key. loginMoreFail updates that record, and
 * checkMoreFail decides whether a login may go ahead. onDestroy releases the update checker and
 * drops the references that callbacks test before using.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.contact.LoginModel;
import com.quaralia.app.route.UpdateChecker;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {
    private ActivityControl pageControl;
    private LoginContract.LoginView loginView;
    private LoginContract.LoginModel loginModel;
    private UpdateChecker updateApp;
    /**
     * Set by startLogin and cleared on every terminal success or failure path.
     */
    private boolean isLogining = false;//是否正在登录
    /**
     * ConfigStore key of the failure record. It starts as "lock_" and checkMoreFail switches it to
     * "lock_" plus the login id; the other methods use whichever key it holds.
     */
    private String lockLoginid = "lock_";
    private long currentTime = 0;

    public LoginPresenter(ActivityControl activityControl, LoginContract.LoginView loginView) {
        this.pageControl = activityControl;
        this.loginView = loginView;
        this.loginModel = new LoginModel();
    }

    @Override
    public void start() {
        // An update check runs only when the launching intent sets needCheckUpdate to true.
        if (pageControl != null && pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateApp = new UpdateChecker(pageControl);
            updateApp.setShowProgress(true);
            updateApp.setToastIfNoUpdate(false);
            updateApp.checkUpdate();
        }
        if (loginView != null) {
            loginView.showLastLoginId(loginModel.getSavedLoginId());
        }
    }

    @Override
    public void onDestroy() {
        if (updateApp != null) {
            updateApp.release();
            updateApp = null;
        }
        if (loginView != null) {
            loginView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    public void initFaceLoginView(String s) {
    }

    @Override
    public void startLogin(final String loginId, final String password, Map<String, String> params) {
        isLogining = true;
        loginModel.isLoginEnabled();
        if (pageControl != null) {
            loginModel.loginWithParams(pageControl.getContext(), loginId, password, params, new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    // A successful first step clears the failure record and then fetches user
                    // info.
                    handleLoginResult((JsonObject) object);
                }

                public void handleLoginResult(JsonObject loginResult) {
                    ConfigStore.removeConfigValue(lockLoginid);
                    if (null != pageControl) {
                        requestUserInfo(loginId, password);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    isLogining = false;
                    if (loginView != null) {
                        // Error code 200 counts toward the lock. Any other code only reports its
                        // message.
                        if (errorCode == 200) {
                            if (loginMoreFail()) {
                                loginView.onLoginMoreFail();
                            } else {
                                loginView.onLoginFail(errorMsg);
                            }
                        } else {
                            loginView.onLoginFail(errorMsg);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void clearLoginInfo() {
        loginModel.clearSavedLogin();
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    //检测是否多次失败，锁定功能
    @Override
    public boolean checkMoreFail(String loginId) {
        // Moves the key to this login id when the current key has no record or belongs to a
        // different id. A true return means the login may go ahead.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue(lockLoginid)) || !lockLoginid.equals("lock_" + loginId)) {
            lockLoginid = "lock_" + loginId;
        }
        String locklogin = ConfigStore.getConfigValue(lockLoginid);
        if (TextUtils.isEmpty(locklogin)) {
            return true;
        }
        // The record is "time+count", for example "120000+3": index 0 is the time in ms and index
        // 1 is the count, and an unparsable count becomes -1. A malformed time makes parseLong
        // throw.
        int loginNum = ParseUtil.toIntWithDefault(locklogin.split("\\+")[1], -1);
        long lastTime = Long.parseLong(locklogin.split("\\+")[0]);
        currentTime = System.currentTimeMillis();
        // A positive count means fewer than five recent failures, so the login is allowed. A count
        // of 0 means the id is locked for 600 s from the stored time. Each blocked attempt writes
        // the current time back, which restarts the window. For example, stored time 0 and now
        // 300000 ms gives 300 s, which blocks and stores "300000+0".
        if (loginNum > 0) {
            //判断当前登录状态为上次状态
            return true;
        } else {//判断登录时间是否在10分钟内
            long tenMinutes = 600;
            if ((currentTime - lastTime) / 1000 < tenMinutes) {
                ConfigStore.setConfigValue(lockLoginid, currentTime + "+" + loginNum);
                return false;
            } else {
                // Once the lock window has passed, the record is removed and the login is allowed.
                ConfigStore.removeConfigValue(lockLoginid);
                return true;
            }
        }
    }

    /**
     * Counts failures that fall within 60 s of the first failure in a run; the stored time is not
     * moved when the count rises. For example, failures at 0, 10, 20, 30 and 40 s give counts 1 to
     * 5. The fifth sets the count to 0 with the current time and returns true, which locks the id.
     * A failure more than 60 s after the stored time starts a new run at 1.
     */
    private boolean loginMoreFail() {
        //密码错误超过限定次数
        int loginNumber = 1;
        boolean result = false;
        String locklogin = ConfigStore.getConfigValue(lockLoginid);
        currentTime = System.currentTimeMillis();
        long lastTime = currentTime;
        if (TextUtils.isEmpty(locklogin)) {//第一次错误
            loginNumber = 1;
            result = false;
        } else {
            lastTime = Long.parseLong(locklogin.split("\\+")[0]);
            long minutes = 60;
            loginNumber = ParseUtil.toIntWithDefault(locklogin.split("\\+")[1], -1);
            if ((currentTime - lastTime) / 1000 < minutes) {//距上次失败不足60秒
                loginNumber += 1;
                result = false;
            } else {
                lastTime = currentTime;
                loginNumber = 1;
                result = false;
            }
        }
        if (loginNumber > 4) {//若登录次数大于定制次数，记录当前时间并把标识赋值为true
            loginNumber = 0;
            lastTime = currentTime;
            result = true;
        }
        ConfigStore.setConfigValue(lockLoginid, lastTime + "+" + loginNumber);
        return result;
    }

    //获取用户信息
    private void requestUserInfo(final String loginId, final String password) {
        // A null user-info object ends the login with a null message.
        loginModel.fetchUserInfo(pageControl.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleUserInfo((JsonObject) object);
            }

            public void handleUserInfo(JsonObject userInfo) {
                if (userInfo != null) {
                    //启用即时通讯插件时，用户信息须包含 sequenceid
                    if (UserSession.getInstance().isFeatureEnabled("qim|fastmsg|ccim")
                            && (!userInfo.has("sequenceid") || TextUtils.isEmpty(userInfo.get("sequenceid").getAsString()))
                            && loginView != null) {
                        isLogining = false;
                        loginView.onLoginFail("缺少即时通讯id");
                        return;
                    }
                    // The info is stored in the session before checkEMP, because checkEMP reads it
                    // back from there.
                    UserSession.getInstance().setUserInfo(userInfo.toString());

                    if (null != pageControl) {
                        checkEMP(loginId, password);
                    }
                } else {
                    isLogining = false;
                    if (loginView != null) {
                        loginView.onLoginFail(null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                isLogining = false;
                if (null != loginView) {
                    loginView.onLoginFail(errorMsg);
                }
            }
        });
    }

    //校验当前用户
    private void checkEMP(final String loginId, final String password) {
        // Reads the stored info back as an org.json object. optString gives an empty string for a
        // missing loginid, userguid or displayname.
        JSONObject jsonObject = UserSession.getInstance().getUserInfo();
        loginModel.loginWithCode(pageControl.getContext(), jsonObject.optString("loginid"), jsonObject.optString("userguid"), jsonObject.optString("displayname"), new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                JsonObject jsonObject = (JsonObject) object;
                // Code 1010 means the user check failed and ends the flow through onCheckFail. Any
                // other code moves on to the final login step.
                if (jsonObject.get("code").getAsInt() == 1010) {
                    isLogining = false;
                    if (null != loginView) {
                        loginView.onCheckFail();
                    }
                } else {
                    if (pageControl != null) {
                        loginIM(loginId, password);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                isLogining = false;
                if (null != loginView) {
                    loginView.onLoginFail(errorMsg);
                }
            }
        });
    }

    private void loginIM(final String loginId, String password) {

        // Final step. Its success is the only place onLoginSuccess is called.
        loginModel.login(pageControl.getContext(), loginId, password, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleLoginComplete((JsonObject) object);
            }

            public void handleLoginComplete(JsonObject resultData) {
                isLogining = false;
                if (null != loginView) {
                    loginView.onLoginSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                isLogining = false;
                if (null != loginView) {
                    loginView.onLoginFail(errorMsg);
                }
            }
        });
    }
}
