package com.quaralia.ui.baseactivity.control;

import android.view.View;

/**
 * 页面状态（网络错误、空数据等）
 */
public interface StatusControl {

    View getView();

    /**
     * @param type 0网络错误 1服务器错误 2服务器超时 3页面错误
     */
    void showStatus(int type);

    void showStatus(int iconRes, String text);

    void hideStatus();

    void setReloadListener(View.OnClickListener listener);
}
