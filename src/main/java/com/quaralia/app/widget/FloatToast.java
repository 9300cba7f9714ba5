/*
 * Keeps at most one floating banner on screen: a centred white-on-blue TextView added straight to
 * the WindowManager above other content. show adds it only when none exists, hide removes it and
 * clears the reference, and isShowing reports whether one exists. All three share the static
 * fields and touch views, so they belong on the main thread.
 */
package com.quaralia.app.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class FloatToast {

    /**
     * Taken from the first context passed in and reused for every later call.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static TextView textView;

    public static void show(Context context, String text) {
        WindowManager wm = getWindowManager(context);
        // A call while the banner is already up changes nothing, including its text.
        if (textView == null) {
            textView = new TextView(context);
            textView.setBackgroundColor(Color.parseColor("#16ABEA"));
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            textView.setTextSize(20);
            textView.setPadding(30, 30, 30, 30);
            textView.setGravity(Gravity.CENTER);
            // Built once and kept for later shows, so the permission and SDK checks run only on
            // the first show.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // With SYSTEM_ALERT_WINDOW granted, an overlay type is used: APPLICATION_OVERLAY
                // from Android O, SYSTEM_OVERLAY before. Without it, TYPE_PHONE is used above M
                // and TYPE_TOAST on M and below.
                boolean hasPermission = hasOverlayPermission(context);
                if (hasPermission) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                }
                // Not touchable and not focusable, so taps and key input go to the window
                // underneath.
                layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.alpha = 0.7f;
            }
            wm.addView(textView, layoutParams);
        }
    }

    public static void hide(Context context) {
        if (textView != null) {
            WindowManager wm = getWindowManager(context);
            wm.removeView(textView);
            textView = null;
        }
    }

    public static boolean isShowing() {
        return textView != null;
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    private static boolean hasOverlayPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW, packageName);
    }
}
