/*
 * Checks whether an app package is installed by asking the PackageManager for its application
 * info.
 */
package com.quaralia.app.bjm.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 招投标工具
 */
public class ZTBUtils {

    /**
     * 手机上是否安装了该应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for a missing package, which is
            // turned into false; an empty name returns false without asking.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
