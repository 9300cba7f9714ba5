/*
 * Covers the login and side screens reached from the launcher support class. After driver.hold for
 * the office main screen, the OA login and device-check tests only check that this screen was
 * asked for, through driver.asked. deviceCheck takes a seeded user from a fresh launch to the
 * device check screen, and both the code test and the guide-page test build on it. The remaining
 * tests open the server configuration with ten taps on the head image and use a gohome bridge call
 * to close every screen above the BJM main one.
 */
package com.quaralia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.quaralia.app.R;
import com.quaralia.app.bjm.view.BJM_EJSFragment;
import com.quaralia.app.bjm.view.BJM_LoginActivity;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ConfigActivity;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.LoginActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.verifycode.VerifyCodeView;

import com.quaralia.core.util.misc.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OtherScreensTest extends LauncherTestSupport {

    @Test
    public void oaLoginScreenLogsInToTheOfficeMainScreen() {
        driver.hold(MainActivity.class);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OA_LoginActivity.class));
        driver.run(100);
        assertTrue(driver.texts().toString(), driver.texts().contains("登录"));
        type(R.id.et_loginid, "zhangsan");
        type(R.id.et_pwd, "111111");
        driver.click(R.id.btn_login);
        driver.runUntil(() -> driver.asked(MainActivity.class));
        // No activity is left in the driver's list once the login screen has handed over to the
        // main screen.
        assertTrue(driver.activities().isEmpty());
    }

    /** lisi logs in on a device the server does not know yet: the device check. */
    private DeviceCheckActivity deviceCheck() {
        driver.launch();
        driver.runUntilTop(com.quaralia.app.bjm.view.BJM_ChooseActivity.class);
        driver.click(R.id.bt_commit);
        driver.click(R.id.ll_passwordlogin);
        driver.runUntilTop(BJM_LoginActivity.class);
        type(R.id.et_loginid, "lisi");
        type(R.id.et_pwd, "222222");
        driver.click(R.id.btn_login);
        return driver.runUntilTop(DeviceCheckActivity.class);
    }

    @Test
    public void aNewDeviceIsCheckedWithItsCodeAndLeadsToTheOfficeMainScreen() {
        driver.hold(MainActivity.class);
        DeviceCheckActivity check = deviceCheck();

        ((VerifyCodeView) check.findViewById(R.id.verifycode)).setCode(check, "246810");
        driver.runUntil(() -> driver.asked(MainActivity.class));
        assertTrue(UserSession.getInstance().isLogin());
    }

    @Test
    public void theDeviceCheckHelpOpensTheServersGuidePage() throws Exception {
        deviceCheck();
        driver.click(R.id.btn_hint);
        // openedPageTitle reads the opened page's address from its intent, fetches that page and
        // returns the text of its title element.
        assertEquals("设备验证指引", openedPageTitle());
    }

    @Test
    public void tenTapsOnTheHeadOpenTheServerConfiguration() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        for (int i = 0; i < 10; i++) {
            driver.click(R.id.iv_head);
        }
        ConfigActivity config = driver.runUntilTop(ConfigActivity.class);
        String shown = driver.texts().toString();
        // The configuration screen lists the platform address and the app key from the string
        // resources.
        assertTrue(shown, shown.contains(config.getString(R.string.platform_url)));
        assertTrue(shown, shown.contains(config.getString(R.string.app_key)));
    }

    @Test
    public void goHomeFromAPageClosesEveryScreenButTheMainOne() {
        BJM_MainActivity main = loginToMain("zhangsan", "111111");
        driver.click(R.id.iv_head);
        driver.click(R.id.rl_aboutus);
        driver.runUntilTop(AboutActivity.class);

        // The break sends gohome once, from the first page fragment found.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BJM_EJSFragment) {
                // the project list page calls bjmejsapi.gohome
                bridgeCall(((BJM_EJSFragment) fragment).getEjsWebView(), "bjmejsapi", "gohome", "{}");
                break;
            }
        }
        driver.run(50);
        // Only the BJM main screen remains, so the about screen opened above it has been closed.
        assertEquals(1, driver.activities().size());
        assertTrue(driver.top() instanceof BJM_MainActivity);
    }
}
