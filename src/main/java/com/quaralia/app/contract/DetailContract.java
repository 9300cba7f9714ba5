/*
 * Declares the presenter, view and model roles for a detail page. The model loads and holds the
 * detail as string maps and can sync user info or update by path. The presenter fills LinearLayout
 * rows from those maps, and the view shows the detail, a header and a summary row.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

public interface DetailContract {
    interface Presenter extends BasePresenter {
        void refresh();

        void addRows(LinearLayout layout, Map<String, String> info);

        void start3();

        void setTitle(String photoPath);

        void addRow(LinearLayout layout, String key, String value);
    }

    interface View2 {
        void showDetail(Map<String, String> detail);

        void showInfo(String photoUrl, String displayName, String ouName);

        void showSummary(Map<String, String> row, String currentValue);
    }

    interface Model {
        void loadDetail(ResponseCallback<JsonObject> callback);

        Map<String, String> getDetail();

        void syncUserInfo(ResponseCallback<JsonObject> callback);

        void update(String path, ResponseCallback callback);
    }
}
