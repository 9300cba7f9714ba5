/*
 * Detects vendor system builds: one check reads Build.DISPLAY, and the other reads a hidden system
 * property through reflection.
 */
package com.quaralia.core.util.device;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 沉浸式状态栏：识别支持透明状态栏的厂商系统
 */
public class ImmersiveUtil {

    /**
     * 魅族 Flyme 系统
     */
    public static boolean isFlymeOs() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * 小米 MIUI 系统
     */
    public static boolean isMiuiOs() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Calls the hidden SystemProperties.get(String); any reflection failure returns an empty
     * string, which isMiuiOs treats as absent.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
