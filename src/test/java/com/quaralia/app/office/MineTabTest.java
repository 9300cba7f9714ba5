/*
 * Tests rows of the 我的 tab and its settings page on BJM_MainActivity, whose pager page 2 openMine
 * shows after login. Covered are: the feedback and card rows, judged by the title of the page they
 * open; a gesture lock made in 账号与安全, asked for on a relaunch and after 31 seconds away; the
 * message reminder types; and caller id. After a contact sync, caller id must start PhoneService
 * with the contact's name and department for a ringing number only while its switch is on.
 */
package com.quaralia.app.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.app.oa.view.OA_NotificationSettingActivity;
import com.quaralia.app.service.PhoneService;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.app.view.MainSettingFragment;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.ui.UiTests;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The rows of the 我的 tab and of its settings page. */
public class MineTabTest extends OfficeMainSupport {

    /**
     * Logs in with loginToMain, moves the pager straight to index 2 without smooth scrolling, and
     * runs 20 ms so that page's fragment is in place before a row is clicked.
     */
    private BJM_MainActivity openMine(String loginId, String password) {
        BJM_MainActivity main = loginToMain(loginId, password);
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        driver.run(20);
        return main;
    }

    private void clickMine(BJM_MainActivity main, String row) {
        // The row is looked up in MainSettingFragment's view, wherever that fragment sits among
        // the activity's fragments.
        clickText(fragment(main, MainSettingFragment.class).getView(), row);
    }

    @Test
    public void feedbackOnPlatform72OpensTheServersFeedbackPage() throws Exception {
        clickMine(openMine("chenqi", "555555"), "意见反馈");
        // For this account, the page the feedback row opens must report the title 意见反馈.
        assertEquals("意见反馈", openedPageTitle());
    }

    @Test
    public void theBusinessCardRowOpensTheServersCardPage() throws Exception {
        clickMine(openMine("zhangsan", "111111"), "我的名片");
        // The card row must open a page whose title is 名片.
        assertEquals("名片", openedPageTitle());
    }

    /** 我的 -> 账号与安全: the gesture lock is switched on and its pattern drawn twice. */
    private void createGestureLock(BJM_MainActivity main) {
        clickMine(main, "账号与安全");
        SecuritySettingActivity security = driver.runUntilTop(SecuritySettingActivity.class);
        // The lock switch opens CreateGestureActivity, where the pattern is drawn twice, the
        // second time to confirm it.
        driver.click(R.id.tb_lockpattern_btn);
        CreateGestureActivity create = driver.runUntilTop(CreateGestureActivity.class);
        // The pattern joins cells 0, 1, 2, 4 and 6; drawing the same five cells twice makes the
        // confirmation match.
        UiTests.drawPattern(create.findViewById(R.id.lpv_gesture), 0, 1, 2, 4, 6);
        UiTests.drawPattern(create.findViewById(R.id.lpv_gesture), 0, 1, 2, 4, 6);
        driver.runUntil(() -> create.isFinishing());
        // The created lock goes back to the security page as an activity result, which Robolectric
        // does not deliver itself.
        deliverResult(create, security);
        driver.runUntilTop(SecuritySettingActivity.class);
        // with the lock on, its pattern can be reset
        assertEquals(View.VISIBLE, security.findViewById(R.id.rl_resetlockpattern).getVisibility());
    }

    @Test
    public void aGestureLockMadeInAccountSecurityIsAskedForAtTheNextStart() {
        createGestureLock(openMine("zhangsan", "111111"));
        // driver.launch starts the app again, and GestureLoginActivity must reach the top.
        driver.launch();
        driver.runUntilTop(GestureLoginActivity.class);
    }

    @Test
    public void theGestureLockIsAskedForAfter30SecondsAway() {
        createGestureLock(openMine("zhangsan", "111111"));
        // 31000 ms is one second past the half minute in the test's name.
        driver.awayFor(31000);
        driver.runUntilTop(GestureLoginActivity.class);
    }

    private SettingActivity openSettings() {
        // Each settings test logs in afresh as zhangsan and waits for SettingActivity on top.
        clickMine(openMine("zhangsan", "111111"), "设置");
        return driver.runUntilTop(SettingActivity.class);
    }

    @Test
    public void messageRemindersListTheMessageTypesWithTheirSwitches() {
        clickText(openSettings().getWindow().getDecorView(), "消息提醒");
        OA_NotificationSettingActivity reminders = driver.runUntilTop(OA_NotificationSettingActivity.class);
        View types = reminders.findViewById(R.id.ll_msgtypes);
        waitForText(types, "系统消息");
        // The list must show exactly these three type names, in this order, and no other visible
        // text.
        assertEquals("[通知公告, 待办事项, 系统消息]", texts(types).toString());
        // findViewById returns the first switch_type in the list, so only the first type's switch
        // is checked.
        assertEquals(View.VISIBLE, types.findViewById(R.id.switch_type).getVisibility());
    }

    @Test
    public void callerIdShowsTheSyncedContactOfARingingNumberWhileSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // setCanDrawOverlays(true) makes the overlay permission check pass, along with the phone
        // permissions granted above.
        ShadowSettings.setCanDrawOverlays(true);
        clickText(openSettings().getWindow().getDecorView(), "来电显示");
        ComingCallSettingActivity callerId = driver.runUntilTop(ComingCallSettingActivity.class);
        // The sync row asks for confirmation. A filled tv_syn_time then shows the organisation
        // contacts were synced.
        driver.click(R.id.rl_syn_org);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        TextView synced = callerId.findViewById(R.id.tv_syn_time);
        driver.runUntil(() -> synced.getText().length() > 0);

        // The first click on tb_btn switches caller id on, and the second click below switches it
        // off.
        driver.click(R.id.tb_btn);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony shadow reports a ringing call from the synced person's number to the app's
        // call state listeners.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000005");
        driver.runUntil(() -> {
            // Each poll takes the next recorded started service. The wait ends when one is
            // PhoneService whose info extra is the name and the department joined by a newline.
            Intent shown = shadowOf(app).getNextStartedService();
            return shown != null && PhoneService.class.getName().equals(shown.getComponent().getClassName())
                    && "陈七\n研发组".equals(shown.getStringExtra("info"));
        });
        // The call is ended and the recorded services cleared, so the last check sees only what
        // the next call starts.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();

        driver.click(R.id.tb_btn);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000005");
        driver.run(300);
        // With caller id off, a ringing call must start no service within 300 ms.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
