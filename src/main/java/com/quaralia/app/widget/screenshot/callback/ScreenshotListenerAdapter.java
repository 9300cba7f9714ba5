/*
 * Leaves onCancel and onError empty, so subclasses only need to supply onSaved.
 */
package com.quaralia.app.widget.screenshot.callback;

public abstract class ScreenshotListenerAdapter implements ScreenshotListener {

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(int statusCode, String reason) {

    }
}
