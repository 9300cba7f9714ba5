/*
 * Receives one capture outcome: an error with a status code and reason, a bitmap with a flag for
 * whether it is already saved, or cancellation.
 */
package com.quaralia.app.widget.screenshot.callback;

import android.graphics.Bitmap;

/**
 * 截屏监听器
 */

public interface ScreenshotListener {

    void onError(int statusCode, String reason);

    /**
     * 截取成功,isSaved用于标记是否已保存
     */
    void onSaved(Bitmap screenshot,boolean isSaved);

    /**
     * 取消
     */
    void onCancel();
}
