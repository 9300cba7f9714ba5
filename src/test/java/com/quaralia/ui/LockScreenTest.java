/*
 * Runs Robolectric tests of the fingerprint and gesture lock screens. setUp prepares a login
 * through UiTests and turns on the fingerprint system feature. fingerprints() makes the shadow
 * FingerprintManager report hardware and one enrolled finger, so tests can feed success, failure
 * or error into FingerLoginActivity. Gesture tests store a pattern through GestureLockUtil and
 * draw on the lock view with UiTests.drawPattern. Each test then checks the started intents,
 * result codes, shown messages and whether the screen finishes. The change-gesture test follows
 * the hand-over from GestureLoginActivity to CreateGestureActivity, whose result is forwarded to
 * the settings page.
 */
package com.quaralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.component.lockpattern.helper.constant.LockPatternConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class LockScreenTest {

    /** The page the unlock screen leads to. */
    public static class MainPage extends Activity {
    }

    /**
     * The same five cells twice: an int array for drawing and a list in the form GestureLockUtil
     * saves and checks.
     */
    private static final int[] PATTERN = {0, 1, 2, 4, 6};
    private static final List<Integer> SAVED = Arrays.asList(0, 1, 2, 4, 6);

    /**
     * Draws the cells in the given order on the lock pattern view of the page.
     */
    private static void draw(Activity page, int... cells) {
        UiTests.drawPattern(page.findViewById(R.id.lpv_gesture), cells);
    }

    @Before
    public void setUp() {
        UiTests.login("zhangsan", "张三");
        // Enables the fingerprint system feature for every test, fingerprint or not.
        shadowOf(getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
    }

    /**
     * Makes the shadow report sensor hardware and one enrolled fingerprint, and returns it so a
     * test can trigger success or failure; the tests call it before building FingerLoginActivity.
     */
    private ShadowFingerprintManager fingerprints() {
        FingerprintManager manager = getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        return shadow;
    }

    @Test
    public void fingerprintUnlockOpensTheMainPage() {
        ShadowFingerprintManager manager = fingerprints();
        // mainClassName names the page to open once unlocked, here the test's MainPage.
        Intent intent = new Intent(getApplication(), FingerLoginActivity.class)
                .putExtra("mainClassName", MainPage.class.getName());
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, intent).setup().get();

        // A successful scan must start MainPage, set RESULT_OK and finish the lock screen.
        manager.authenticationSucceeds();
        UiTests.idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(MainPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintUnlockStaysLockedWhenTheSensorGivesUp() {
        fingerprints();
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class).setup().get();
        // Calls the activity's own callback directly to deliver a timeout error; the screen must
        // stay open and show the error text.
        activity.new FingerAuthCallback().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "指纹验证超时");
        assertFalse(activity.isFinishing());
        assertEquals("指纹验证超时", ((TextView) activity.findViewById(R.id.messageTv)).getText().toString());
    }

    @Test
    public void fingerprintVerifyUsesTheSettingsRequestCodeAndFailsAfterFiveTries() {
        ShadowFingerprintManager manager = fingerprints();
        Activity settings = Robolectric.buildActivity(MainPage.class).setup().get();
        // Starting from the settings host records the intent and request code, and the verify
        // screen below is built from that recorded intent.
        FingerLoginActivity.startForResult(settings);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // the security settings toggle the finger lock on the result of this very request code
        assertEquals(LockPatternConstants.FINGER_LOCK, started.requestCode);

        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, started.intent).setup().get();
        // Four failed scans leave the screen open; the fifth ends it with result code 3, so five
        // tries are allowed in all.
        for (int i = 0; i < 4; i++) {
            manager.authenticationFails();
        }
        assertFalse(activity.isFinishing());
        manager.authenticationFails();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private static void savedGesture() {
        GestureLockUtil.savePattern(SAVED);
        GestureLockUtil.enableGestureLock();
    }

    @Test
    public void createGestureNeedsTheSamePatternTwice() {
        Intent intent = new Intent(getApplication(), CreateGestureActivity.class);
        CreateGestureActivity activity = Robolectric.buildActivity(CreateGestureActivity.class, intent).setup().get();
        // The test expects 0-1 not to be taken as the first pattern and the full PATTERN to be
        // taken; 0-3-6-7 then fails the confirmation without saving anything. Because the next
        // PATTERN saves it, the first pattern must survive a failed confirmation.
        draw(activity, 0, 1);
        draw(activity, PATTERN);
        draw(activity, 0, 3, 6, 7);
        assertFalse(GestureLockUtil.checkPattern(SAVED));
        draw(activity, PATTERN);
        // RESULT_OK is set once the confirmed pattern has been saved.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(GestureLockUtil.checkPattern(SAVED));
    }

    @Test
    public void gestureUnlockAcceptsOnlyTheSavedPattern() {
        // A saved and enabled gesture gives the unlock screen a pattern to compare against.
        savedGesture();
        Intent intent = new Intent(getApplication(), GestureLoginActivity.class)
                .putExtra("mainClassName", MainPage.class.getName());
        GestureLoginActivity activity = Robolectric.buildActivity(GestureLoginActivity.class, intent).setup().get();

        // One wrong pattern keeps the screen open, and the message reports 4 tries left out of
        // five.
        draw(activity, 0, 1, 2, 5);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.gesture_error_tries, 4),
                ((TextView) activity.findViewById(R.id.tv_gesture_message)).getText().toString());

        // The saved pattern then opens MainPage and finishes the lock screen.
        draw(activity, PATTERN);
        assertEquals(MainPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gestureUnlockAsksToLogInAgainAfterFiveWrongPatterns() {
        savedGesture();
        // Built without mainClassName, since this test never expects a successful unlock.
        GestureLoginActivity activity = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            // Five wrong patterns use up all tries: a dialog is shown while the lock screen itself
            // does not finish.
            draw(activity, 8, 7, 6);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // the lock stays: the right pattern no longer opens it
        draw(activity, PATTERN);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changeGestureVerifiesTheOldOneThenSavesTheNewOne() {
        savedGesture();
        Activity settings = Robolectric.buildActivity(MainPage.class).setup().get();
        // With CHANGE_GESTURE, the unlock screen verifies the old pattern and then hands over to
        // pattern creation instead of opening a main page.
        GestureLoginActivity.startForChange(settings, LockPatternConstants.CHANGE_GESTURE);
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, verify.intent).setup().get();

        draw(login, PATTERN);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateGestureActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT passes the pending result on to CreateGestureActivity, so
        // its result reaches the settings page rather than the finished verify screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class, next).setup().get();
        // Drawing the new pattern twice confirms it: it replaces the old one, and the lock stays
        // enabled.
        draw(create, 2, 5, 8, 7);
        draw(create, 2, 5, 8, 7);
        assertTrue(GestureLockUtil.checkPattern(Arrays.asList(2, 5, 8, 7)));
        assertFalse(GestureLockUtil.checkPattern(SAVED));
        assertTrue(GestureLockUtil.isGestureLockEnabled());
    }
}
