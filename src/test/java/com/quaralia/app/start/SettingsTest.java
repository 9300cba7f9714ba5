/*
 * Tests the account and settings screens after a full login through LauncherTestSupport. confirm()
 * presses the positive button of whichever dialog is showing, covering both AlertDialog and the
 * app's own layout, and then runs the app briefly so it can react. Results are read from toasts,
 * screen texts, tagged views and the server's stored data.
 */
package com.quaralia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bjm.view.BJM_ChooseActivity;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.app.bjm.view.BJM_SettingActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.util.misc.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings (the head icon on the project list), about, change password and logout. */
public class SettingsTest extends LauncherTestSupport {

    /**
     * Login and one click on the head icon, waiting until the account settings screen is on top.
     */
    private BJM_SettingActivity openAccountSettings() {
        loginToMain("zhangsan", "111111");
        driver.click(R.id.iv_head);
        return driver.runUntilTop(BJM_SettingActivity.class);
    }

    /** Presses the confirm button of the dialog on screen. */
    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog is showing, before any button is looked up.
        assertTrue(dialog != null && dialog.isShowing());
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            // Dialogs that are not AlertDialog are expected to carry a btn_positive view.
            dialog.findViewById(R.id.btn_positive).performClick();
        }
        // 20 ms of real time so the click's work and any toast happen before the caller asserts.
        driver.run(20);
    }

    @Test
    public void accountSettingsShowTheUserAndClearTheCache() {
        BJM_SettingActivity settings = openAccountSettings();
        // The shown texts must include the screen title, the user's display name and a group name
        // from the server data.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("账户设置", "张三", "研发组")));

        driver.click(R.id.rl_qchc);
        confirm();
        assertEquals(settings.getString(R.string.set_clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsPageOfTheMyTabClearsTheCache() {
        BJM_MainActivity main = loginToMain("zhangsan", "111111");
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        // Item 2 is the third page; running briefly lets the page attach before its views are
        // looked up.
        driver.run(20);
        // The settings rows carry their title string as tag, so the row is found by tag rather
        // than by id.
        main.getWindow().getDecorView().findViewWithTag(main.getString(R.string.set_title)).performClick();
        SettingActivity settings = driver.runUntilTop(SettingActivity.class);

        String clearCache = settings.getString(R.string.set_clear_cache);
        settings.getWindow().getDecorView().findViewWithTag(clearCache).performClick();
        confirm();
        // The size tip row is tagged with its title plus "_tip"; after clearing it must read "0B".
        assertEquals("0B", ((TextView) settings.getWindow().getDecorView().findViewWithTag(clearCache + "_tip")).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndWhetherAnUpdateIsThere() {
        openAccountSettings();
        driver.click(R.id.rl_aboutus);
        AboutActivity about = driver.runUntilTop(AboutActivity.class);
        // The update check answers asynchronously, so the test runs until the new-version text
        // appears.
        driver.runUntil(() -> driver.texts().contains(about.getString(R.string.about_hasnew)));
        // The installed version is shown with a "V" prefix.
        assertTrue(driver.texts().contains("V1.0.0"));
    }

    @Test
    public void firstLoginWithTheInitialPasswordLeadsToChangingIt() {
        loginToMain("wangwu", "333333");
        // On this user's first login a dialog appears on the main screen; confirming it opens the
        // password change.
        confirm();
        driver.runUntilTop(ChangePwdActivity.class);
        type(R.id.et_oldpwd, "333333");
        type(R.id.et_newpwd, "654321");
        // The confirmation differs from the new password in its last digit, so submitting must
        // only toast and stay.
        type(R.id.et_confirmpwd, "654320");
        driver.click(R.id.btn_submit);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        type(R.id.et_confirmpwd, "654321");
        driver.click(R.id.btn_submit);
        // A valid change closes the screen; the toast is read only after that.
        driver.runUntil(() -> !(driver.top() instanceof ChangePwdActivity));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server's data is read while holding its monitor, so the read is serialized with code
        // that locks the same object.
        synchronized (server.data()) {
            for (JsonElement user : server.data().getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if ("wangwu".equals(u.get("loginid").getAsString())) {
                    // The server must now hold the new password for this user.
                    assertEquals("654321", u.get("password").getAsString());
                }
            }
        }
    }

    @Test
    public void logoutGoesBackToTheChooseScreen() {
        openAccountSettings();
        driver.click(R.id.bt_exit);
        confirm();
        driver.runUntilTop(BJM_ChooseActivity.class);
        assertFalse(UserSession.getInstance().isLogin());
        // Logout leaves only the choose screen on the stack.
        assertEquals(1, driver.activities().size());
    }
}
