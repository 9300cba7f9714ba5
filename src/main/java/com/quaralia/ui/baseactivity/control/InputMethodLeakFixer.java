/*
 * Uses reflection to set a view reference held in a declared field of the system input method
 * manager to null. The Field is resolved once and cached in a static that every call shares, and
 * any reflection error is printed and swallowed, so callers never see an exception from it.
 */
package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {
    private static boolean enabled = true;
    private static Field lastServedViewField;

    public static void clearInputMethodLeak(Context context) {
        if (!enabled) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        String[] arr = new String[]{"mLastSrvView"};
        for (String param : arr) {
            try {
                if (lastServedViewField == null) {
                    lastServedViewField = inputMethodManager.getClass().getDeclaredField(param);
                }
                if (lastServedViewField == null) {
                    enabled = false;
                }
                if (lastServedViewField != null) {
                    lastServedViewField.setAccessible(true);
                    // setAccessible is needed because a declared field need not be public; the
                    // null is written into the manager obtained from the given context.
                    lastServedViewField.set(inputMethodManager, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
