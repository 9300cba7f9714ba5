/*
 * Shows and removes the debug tool's floating window through one shared static instance. The
 * instance is created from the application context, so it does not hold on to the calling
 * activity, and repeated start calls reuse it.
 */
package com.quaralia.testtool;

import android.content.Context;

import com.quaralia.testtool.floatview.FloatWindow;

/**
 * 调试工具悬浮窗的显示/移除
 */
public class TestToolController {

    private static FloatWindow floatWindow;

    /**
     * Creates the window on first use only; show() returns early when the window is already on
     * screen, so calling start twice adds it once.
     */
    public static void start(Context context) {
        if (floatWindow == null) {
            floatWindow = new FloatWindow(context.getApplicationContext());
        }
        floatWindow.show();
    }

    public static void stop(Context context) {
        if (floatWindow != null) {
            floatWindow.dismiss();
            // Clearing the reference makes the next start build a new window with fresh layout
            // parameters.
            floatWindow = null;
        }
    }
}
