/*
 * Gives empty onFinish and onError, so subclasses need only implement showBitmap.
 */
package com.quaralia.ejs.callback;

public abstract class PageCallbackAdapter implements PageCallback {
    @Override
    public void onFinish() {

    }

    @Override
    public void onError(int errorCode, String description) {

    }
}
