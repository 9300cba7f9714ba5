/*
 * Declares a hide/show callback pair; the nested adapter stubs onHide so subclasses need only
 * implement onShow.
 */
package com.quaralia.app.widget.screenshot.callback;

/**
 * 截屏对应动作
 *
 */

public interface ScreenshotActions {

    void onHide();

    void onShow();

    abstract class ScreenshotActionsAdapter implements ScreenshotActions {

        @Override
        public void onHide() {
        }

    }
}
