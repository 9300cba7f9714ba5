/*
 * Collects small helpers for package information, clipboard text, restarting the app and clearing
 * web data. Each method reads from the PackageManager, a system service or a WebView singleton,
 * and keeps no state of its own.
 */
package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import com.quaralia.core.util.security.EncryptUtil;

/**
 * 应用信息、剪贴板与重启
 */
public class ClipboardUtil {

    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label; only the text is placed on the primary clip.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string signals that the app's own package could not be resolved.
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * @return 安装包签名证书的MD5（十六进制），无签名时为空串
     */
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signing certificate is digested; EncryptUtil.digestHex turns its
            // bytes into the hex string.
            return EncryptUtil.digestHex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Falls back to a bare ACTION_MAIN intent limited to this package when no launcher
        // activity is declared.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        return intent;
    }

    public static void restartApp(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        // CLEAR_TASK with NEW_TASK removes the current task's activities and starts the launch
        // activity as the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 清除网页Cookie与本地存储
     */
    public static void clearWebData(Context context) {
        // The null callback means removal runs without notifying anyone of its completion.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
