/*
 * Splits login into a Presenter, a LoginView that receives success, failure, repeated-failure and
 * check-failure outcomes, and a LoginModel that does the work with a Context and ResponseCallback.
 * Here the presenter role extends BasePresenter while the view does not, unlike the other
 * contracts in this package, where the view interface is the one extending it.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

public interface LoginContract {
    interface Presenter extends BasePresenter {
        boolean checkMoreFail(String userName);
        void clearLoginInfo();
        boolean isLogining();
        void onDestroy();
        /**
         * startLogin and the model's loginWithParams both take the same extra String map beside
         * the credentials, so the presenter can hand it straight through.
         */
        void startLogin(String username, String password, Map<String, String> callbacks);
    }

    interface LoginView {
        void onLoginSuccess();
        void onLoginFail(String reason);
        void onLoginMoreFail();
        void onCheckFail();
        void showLastLoginId(String loginId);
    }

    public interface LoginModel {
        String getSavedLoginId();
        void checkServer(Context context, ResponseCallback callback);
        void fetchUserInfo(Context context, ResponseCallback<JsonObject> callback);
        void isLoginEnabled();
        void clearSavedLogin();
        /**
         * loginWithCode takes a code in addition to username and password and reports through an
         * untyped callback, while loginWithParams and login are typed to JsonObject.
         */
        void loginWithCode(Context context, String username, String code, String password, ResponseCallback callback);
        void loginWithParams(Context context, String username, String password, Map<String, String> callbacks, ResponseCallback<JsonObject> callback);
        void login(Context context, String username, String password, ResponseCallback<JsonObject> callback);
    }
}
