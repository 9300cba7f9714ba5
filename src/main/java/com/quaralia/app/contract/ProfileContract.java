/*
 * Declares profile roles. The view's save and edit switches take boxed Boolean values, so null can
 * be passed to them. The model exposes status and user id as ints and does each load, update,
 * sync, notify and avatar upload through an untyped ResponseCallback. The callback reports a save
 * result together with a separate pending flag.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface ProfileContract {
    interface ProfileView extends BasePresenter {
        void setSaveEnabled(Boolean enabled);
        void onCancel();
        void onReset();
        void setEditable(Boolean editable);
        void onSubmit();
    }

    interface ProfileModel {
        int getStatus();
        int getUserId();
        void loadSettings(ResponseCallback callback);
        void loadProfile(ResponseCallback callback);
        void updateProfile(Boolean enabled, ResponseCallback callback);
        void syncProfile(ResponseCallback callback);
        void setNotify(boolean enabled, ResponseCallback callback);
        void uploadAvatar(ResponseCallback callback);
    }

    interface ProfileCallback {
        void onSaveResult(boolean result, boolean pending);
    }
}
