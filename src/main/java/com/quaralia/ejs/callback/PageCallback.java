/*
 * Receives a page's finish, an error code with its description, and a bitmap with a success flag.
 */
package com.quaralia.ejs.callback;

import android.graphics.Bitmap;

public interface PageCallback {

    void onFinish();

    void onError(int errorCode, String description);

    void showBitmap(Bitmap bitmap, boolean success);
}
