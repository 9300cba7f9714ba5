/*
 * Reads and writes the per-user fingerprint-lock setting in the config store, under a key built
 * from the session's loginid; for example, loginid u01 gives u01_SET_LockFinger. The lock counts
 * as enabled only when fingerprints are enrolled and the stored value is "1". Both disable and
 * reset store an empty string.
 */
package com.quaralia.ui.component.lockfinger.helper;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;

public class FingerLockUtil {
    public static String getSettingKey() {
        return String.format("%s_SET_LockFinger", UserSession.getInstance().getUserInfo().optString("loginid"));
    }

    public static boolean isHardwareAvailable() {
        return FingerprintManagerCompat.from(AppContext.getInstance()).isHardwareDetected();
    }

    public static boolean isFingerLockEnabled() {
        return hasEnrolledFingers() && "1".equals(ConfigStore.getConfigValue(getSettingKey()));
    }

    public static boolean hasEnrolledFingers() {
        return FingerprintManagerCompat.from(AppContext.getInstance()).hasEnrolledFingerprints();
    }

    public static void saveValue(String value) {
        ConfigStore.setConfigValue(getSettingKey(), value);
    }

    public static void disable() {
        saveValue("");
    }

    public static void reset() {
        saveValue("");
    }
}
