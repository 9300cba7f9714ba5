/*
 * Every method here is empty: both support checks return false, and both setDarkMode overloads
 * leave the window unchanged.
 */
package com.quaralia.core.util.device;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * 状态栏字体颜色：MIUI/Flyme 在 Android M 之前需用各自接口；M 起由 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 处理，这里无需额外处理
 */
public class StatusBarUtil {

    public static boolean supportsWindowMode() {
        return false;
    }

    public static boolean supportsActivityMode() {
        return false;
    }

    public static void setDarkMode(Window window, boolean dark) {
    }

    public static void setDarkMode(Activity activity, boolean dark) {
    }
}
