/*
 * Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.BGAQRCodeUtil (not served by Maven Central):
 * only the debug log the project calls.
 */
package cn.bingoogolapple.qrcode.core;

import android.util.Log;

public class BGAQRCodeUtil {
    private static final String TAG = "BGAQRCode";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
