/*
 * Declares settings roles: a view with cancel, reset, save and retry actions that redeclares start
 * from BasePresenter, a callback for download progress, completion, errors and saved key-value
 * pairs, and a model of read-only flags and strings.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface SettingsContract {
    interface SettingsView extends BasePresenter {
        void onCancel();

        void onReset();

        void onSave();

        void onRetry();

        @Override
        void start();
    }

    interface SettingsCallback {
        void onDownloadComplete();

        void onComplete();

        void onProgress(long current, long total, String unit);

        void onError();

        void onSaved(String key, String value);
    }

    public interface SettingsModel {
        boolean isDebug();

        String getServerUrl();

        boolean isSoundEnabled();

        boolean isVibrateEnabled();

        String getLocale();

        String getVersion();

        boolean isNotifyEnabled();

        String getAppName();

        String getToken();
    }
}
