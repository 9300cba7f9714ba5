/*
 * Runs LoginPresenter against the test backend with a view that records the outcome as a string.
 * It then checks what a login leaves behind: the token and user in UserSession and in ConfigStore
 * on success, or the server's reason and no token on failure.
 */
package com.quaralia.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.BackendTestSupport;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

public class LoginPresenterTest extends BackendTestSupport {

    static class LoginView implements LoginContract.LoginView {
        /**
         * One of "success", "fail", "locked" or "devicecheck"; null until the presenter answers,
         * which login() waits for.
         */
        String result;
        /**
         * Only set by onLoginFail, with the text the presenter passes on.
         */
        String reason;

        @Override
        public void onLoginSuccess() {
            result = "success";
        }

        @Override
        public void onLoginFail(String reason) {
            result = "fail";
            this.reason = reason;
        }

        @Override
        public void onLoginMoreFail() {
            result = "locked";
        }

        @Override
        public void onCheckFail() {
            result = "devicecheck";
        }

        @Override
        public void showLastLoginId(String loginId) {
        }
    }

    /**
     * Initializes the app, starts one password login (no third argument) and blocks in await until
     * the view has recorded any outcome, so callers can assert right away.
     */
    private LoginView login(String loginId, String password) {
        initApp();
        final LoginView view = new LoginView();
        new LoginPresenter(page(null), view).startLogin(loginId, password, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.result != null;
            }
        });
        return view;
    }

    @Test
    public void passwordLoginStoresTheTokenAndTheUser() throws Exception {
        LoginView view = login("zhangsan", "111111");

        assertEquals("success", view.result);
        // optString yields "" rather than null when the key is absent, so the empty check below
        // covers a missing token.
        String token = UserSession.getInstance().getUserToken().optString("access_token");
        assertFalse(token.isEmpty());
        // The same token must also be persisted under key_userToken as JSON, not only held in
        // memory.
        assertEquals(token, new JSONObject(ConfigStore.getConfigValue("key_userToken")).optString("access_token"));
        JSONObject user = UserSession.getInstance().getUserInfo();
        assertEquals("user-zhangsan", user.optString("userguid"));
        assertEquals("张三", user.optString("displayname"));
        assertTrue(ConfigStore.getConfigValue("key_userInfo").contains("zhangsan"));
    }

    @Test
    public void wrongPasswordAnswersTheServersError() {
        LoginView view = login("zhangsan", "wrong");

        assertEquals("fail", view.result);
        // The reason is the server's own error text passed through unchanged.
        assertEquals("用户名或密码错误", view.reason);
        // A failed login must leave no access token in the session.
        assertTrue(UserSession.getInstance().getUserToken().optString("access_token").isEmpty());
    }
}
