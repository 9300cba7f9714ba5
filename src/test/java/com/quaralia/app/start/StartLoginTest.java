/*
 * Drives the app launcher end to end in a Robolectric test, using the inherited driver to launch,
 * click, wait for a given activity to reach the top and read the screen's texts. The first test
 * goes from a fresh start through the privacy dialog and password login to the main screen. The
 * second checks the login screen's local messages and its rejection by the server. The third
 * checks that a later launch while logged in skips the choose screen, and that once a gesture lock
 * is saved the launch passes through it.
 */
package com.quaralia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.quaralia.app.R;
import com.quaralia.app.bjm.util.SecretDialog;
import com.quaralia.app.bjm.view.BJM_ChooseActivity;
import com.quaralia.app.bjm.view.BJM_LoginActivity;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.app.view.InitActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.UiTests;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class StartLoginTest extends LauncherTestSupport {

    @Test
    public void freshStartAgreesPrivacyAndLogsInToTheMainScreenWithItsTabs() {
        assertTrue(driver.launch() instanceof InitActivity);
        driver.runUntilTop(BJM_ChooseActivity.class);

        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog is found as the latest dialog shown, so it must be read before any
        // other dialog appears.
        assertTrue(privacy instanceof SecretDialog && privacy.isShowing());
        driver.click(R.id.bt_commit);
        assertFalse(privacy.isShowing());
        // Accepting stores the string "1" under "secretagree" in ConfigStore, which is how the
        // agreement is kept.
        assertEquals("1", ConfigStore.getConfigValue("secretagree"));

        driver.click(R.id.ll_passwordlogin);
        driver.runUntilTop(BJM_LoginActivity.class);
        type(R.id.et_loginid, "zhangsan");
        type(R.id.et_pwd, "111111");
        driver.click(R.id.btn_login);
        driver.runUntilTop(BJM_MainActivity.class);

        assertTrue(UserSession.getInstance().isLogin());
        assertEquals("张三", UserSession.getInstance().getUserInfo().optString("displayname"));
        List<String> texts = driver.texts();
        // Passing the collected texts as the message shows the whole screen's text if any of the
        // three tab labels is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的项目", "历史开标项目", "我的")));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheAppsMessages() {
        driver.launch();
        driver.runUntilTop(BJM_ChooseActivity.class);
        driver.click(R.id.bt_commit);
        driver.click(R.id.ll_passwordlogin);
        Activity login = driver.runUntilTop(BJM_LoginActivity.class);

        driver.click(R.id.btn_login);
        assertEquals(login.getString(R.string.login_id_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.et_loginid, "zhangsan");
        driver.click(R.id.btn_login);
        assertEquals(login.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());

        type(R.id.et_pwd, "wrong");
        driver.click(R.id.btn_login);
        // The wrong-password answer comes back from the server asynchronously, so the test waits
        // for that toast text instead of asserting right after the click.
        driver.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(driver.top() instanceof BJM_LoginActivity);
        assertFalse(UserSession.getInstance().isLogin());
    }

    @Test
    public void startedAgainWhileLoggedInGoesToTheMainScreenThroughTheGestureLock() {
        loginToMain("zhangsan", "111111");
        for (Activity activity : driver.activities()) {
            activity.finish();
        }
        driver.run(50);

        assertTrue(driver.launch() instanceof InitActivity);
        driver.runUntilTop(BJM_MainActivity.class);
        // The stack's string form is searched so that a choose screen which appeared and was
        // already finished would not count, only one still held in the stack.
        assertFalse(driver.activities().toString(), driver.activities().toString().contains("BJM_ChooseActivity"));

        GestureLockUtil.enableGestureLock();
        // The pattern is saved before the relaunch because the lock screen is chosen at launch;
        // drawing the same cell sequence afterwards has to unlock it and reach the main screen.
        GestureLockUtil.savePattern(Arrays.asList(0, 1, 2, 5, 8));
        for (Activity activity : driver.activities()) {
            activity.finish();
        }
        driver.launch();
        Activity lock = driver.runUntilTop(GestureLoginActivity.class);
        UiTests.drawPattern(lock.findViewById(R.id.lpv_gesture), 0, 1, 2, 5, 8);
        driver.runUntilTop(BJM_MainActivity.class);
    }
}
