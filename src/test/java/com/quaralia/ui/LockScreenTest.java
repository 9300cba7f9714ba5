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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class LockScreenTest {

    /** The page the unlock screen leads to. */
    public static class MainPage extends Activity {
    }

    private static final int[] PATTERN = {0, 1, 2, 4, 6};

    @Before
    public void setUp() {
        UiTests.login("zhangsan", "张三");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
    }

    private ShadowFingerprintManager fingerprints() {
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        return shadow;
    }

    @Test
    public void fingerprintUnlockOpensTheMainPage() {
        ShadowFingerprintManager manager = fingerprints();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerLoginActivity.class)
                .putExtra("mainClassName", MainPage.class.getName());
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, intent).setup().get();

        manager.authenticationSucceeds();
        UiTests.idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(MainPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintVerifyUsesTheSettingsRequestCodeAndFailsAfterFiveTries() {
        ShadowFingerprintManager manager = fingerprints();
        Activity settings = Robolectric.buildActivity(MainPage.class).setup().get();
        FingerLoginActivity.startForResult(settings);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // the security settings toggle the finger lock on the result of this very request code
        assertEquals(LockPatternConstants.FINGER_LOCK, started.requestCode);

        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, started.intent).setup().get();
        for (int i = 0; i < 4; i++) {
            manager.authenticationFails();
        }
        assertFalse(activity.isFinishing());
        manager.authenticationFails();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private CreateGestureActivity createGesture(int... pattern) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGestureActivity.class);
        CreateGestureActivity activity = Robolectric.buildActivity(CreateGestureActivity.class, intent).setup().get();
        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), pattern);
        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), pattern);
        return activity;
    }

    @Test
    public void createGestureNeedsTheSamePatternTwice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGestureActivity.class);
        CreateGestureActivity activity = Robolectric.buildActivity(CreateGestureActivity.class, intent).setup().get();
        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), 0, 1);
        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), PATTERN);
        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), 0, 3, 6, 7);
        assertFalse(activity.isFinishing());
        assertFalse(GestureLockUtil.checkPattern(Arrays.asList(0, 1, 2, 4, 6)));

        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), PATTERN);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GestureLockUtil.enableGestureLock();
        assertTrue(GestureLockUtil.isGestureLockEnabled());
        assertTrue(GestureLockUtil.checkPattern(Arrays.asList(0, 1, 2, 4, 6)));
    }

    @Test
    public void gestureUnlockAcceptsOnlyTheSavedPattern() {
        createGesture(PATTERN);
        GestureLockUtil.enableGestureLock();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureLoginActivity.class)
                .putExtra("mainClassName", MainPage.class.getName());
        GestureLoginActivity activity = Robolectric.buildActivity(GestureLoginActivity.class, intent).setup().get();

        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), 0, 1, 2, 5);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.gesture_error_tries, 4),
                ((TextView) activity.findViewById(R.id.tv_gesture_message)).getText().toString());

        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), PATTERN);
        assertEquals(MainPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gestureUnlockAsksToLogInAgainAfterFiveWrongPatterns() {
        createGesture(PATTERN);
        GestureLockUtil.enableGestureLock();
        GestureLoginActivity activity = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), 8, 7, 6);
        }
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // the lock stays: the right pattern no longer opens it
        UiTests.drawPattern(activity.findViewById(R.id.lpv_gesture), PATTERN);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changeGestureVerifiesTheOldOneThenSavesTheNewOne() {
        createGesture(PATTERN);
        GestureLockUtil.enableGestureLock();
        Activity settings = Robolectric.buildActivity(MainPage.class).setup().get();
        GestureLoginActivity.startForChange(settings, LockPatternConstants.CHANGE_GESTURE);
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, verify.intent).setup().get();

        UiTests.drawPattern(login.findViewById(R.id.lpv_gesture), PATTERN);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateGestureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class, next).setup().get();
        UiTests.drawPattern(create.findViewById(R.id.lpv_gesture), 2, 5, 8, 7);
        UiTests.drawPattern(create.findViewById(R.id.lpv_gesture), 2, 5, 8, 7);
        assertTrue(GestureLockUtil.checkPattern(Arrays.asList(2, 5, 8, 7)));
        assertFalse(GestureLockUtil.checkPattern(Arrays.asList(0, 1, 2, 4, 6)));
        assertTrue(GestureLockUtil.isGestureLockEnabled());
    }

    @Test
    public void closeGestureVerifiesThenTheLockIsOff() {
        createGesture(PATTERN);
        GestureLockUtil.enableGestureLock();
        Activity settings = Robolectric.buildActivity(MainPage.class).setup().get();
        GestureLoginActivity.startForClose(settings, LockPatternConstants.CLOSE_GESTURE);
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockPatternConstants.CLOSE_GESTURE, verify.requestCode);
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, verify.intent).setup().get();

        UiTests.drawPattern(login.findViewById(R.id.lpv_gesture), PATTERN);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        GestureLockUtil.disableGestureLock();
        assertFalse(GestureLockUtil.isGestureLockEnabled());
    }
}
