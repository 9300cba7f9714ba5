/*
 * Gets the watermark text for the logged-in user: a stored per-login config value if one is set,
 * otherwise the user's display name.
 */
package com.quaralia.ui.component.watermark;

import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;

/**
 * 水印辅助类
 */

public class WaterMarkHelper {
    //水印key
    private static String buildKey() {
        // The key is scoped to the login id. For example, loginid "abc" gives "abc_Key_WaterMark".
        return String.format("%s_Key_WaterMark", UserSession.getInstance().getUserInfo().optString("loginid"));
    }

    public static String getWaterMark() {
        // An empty or missing stored value falls back to the display name from the user info.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue(buildKey()))) {
            return UserSession.getInstance().getUserInfo().optString("displayname");
        } else {
            return ConfigStore.getConfigValue(buildKey());
        }
    }
}
