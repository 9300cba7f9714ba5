/*
 * Declares the presenter, view and model roles for a tab screen with password, gesture-lock,
 * fingerprint-lock and face-login settings. The presenter receives the user's actions and activity
 * results, and pushes each switch state back to the view.
 */
package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface MainTabContract {
    interface Presenter extends BasePresenter {
        void modifyPassword();

        void changeGesture();

        void switchGestureLock(boolean checked);

        void switchFingerLock();

        void switchFaceLogin(boolean checked);

        void onResult(int requestCode, Intent data);
    }

    interface IView {
        void showFaceLogin(boolean faceOn);

        void showFingerLock(boolean fingerOn);

        void showGestureLock(boolean gestureOn);
    }

    interface Model {
        int getFaceLoginState();
    }
}
