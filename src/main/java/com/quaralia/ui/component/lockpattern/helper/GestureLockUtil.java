/*
 * Stores gesture lock settings in ConfigStore under keys built from the current user's loginid, so
 * each user has their own flag and pattern. The lock counts as enabled only when the flag is "1"
 * and a pattern digest is saved. Patterns are kept as a SHA-256 digest of the loginid and cell
 * list, so checking hashes the drawn cells the same way and compares the strings.
 */
package com.quaralia.ui.component.lockpattern.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码设置：按登录用户保存开关和手势（只存摘要）
 */
public class GestureLockUtil {

    /**
     * 手势至少连接的点数
     */
    public static final int MIN_CELLS = 4;

    public static String getSettingKey() {
        // For a loginid of "u1", the key is "u1_SET_LockPattern".
        return String.format("%s_SET_LockPattern", UserSession.getInstance().getUserInfo().optString("loginid"));
    }

    private static String getPatternKey() {
        return String.format("%s_Key_LockPattern", UserSession.getInstance().getUserInfo().optString("loginid"));
    }

    public static boolean isGestureLockEnabled() {
        // Both parts are needed: a flag without a saved pattern does not count as enabled.
        return "1".equals(ConfigStore.getConfigValue(getSettingKey()))
                && !TextUtils.isEmpty(ConfigStore.getConfigValue(getPatternKey()));
    }

    public static boolean isEnabled() {
        return isGestureLockEnabled();
    }

    public static void enableGestureLock() {
        ConfigStore.setConfigValue(getSettingKey(), "1");
    }

    public static void disableGestureLock() {
        ConfigStore.removeConfigValue(getSettingKey());
        // Removes the pattern as well, so turning the lock on again needs a new pattern.
        ConfigStore.removeConfigValue(getPatternKey());
    }

    /**
     * 保存手势
     *
     * @param cells 依次连接的点（0-8，从左到右、从上到下）
     */
    public static void savePattern(List<Integer> cells) {
        ConfigStore.setConfigValue(getPatternKey(), digest(cells));
    }

    /**
     * 手势是否与保存的一致
     */
    public static boolean checkPattern(List<Integer> cells) {
        String saved = ConfigStore.getConfigValue(getPatternKey());
        // Returns false when no pattern is saved, whatever was drawn.
        return !TextUtils.isEmpty(saved) && saved.equals(digest(cells));
    }

    private static String digest(List<Integer> cells) {
        // The text hashed for loginid "u1" and cells 0, 4, 8 is "u1:0:4:8"; the leading loginid
        // makes the same pattern hash differently for each user.
        StringBuilder sb = new StringBuilder(UserSession.getInstance().getUserInfo().optString("loginid"));
        for (Integer cell : cells) {
            sb.append(':').append(cell);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // NO_WRAP keeps the Base64 text on one line, so it compares exactly with the stored
            // value.
            return Base64.encodeToString(md.digest(sb.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // SHA-256 and UTF-8 are standard on Android, so a failure here is turned into an
            // unchecked exception instead of a checked one.
            throw new IllegalStateException(e);
        }
    }
}
