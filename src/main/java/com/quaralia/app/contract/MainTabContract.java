package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface MainTabContract {
    interface Presenter extends BasePresenter {
        void modifyPassword();

        void onTabOne();

        void showSecond(boolean checked);

        void onBack();

        void showFirst(boolean checked);

        void onResult(int requestCode, Intent data);

        void onTabTwo();
    }

    interface IView {
        void showFirst(boolean faceOn);

        void showSecond(boolean fingerOn);

        void showThird(boolean gestureOn);
    }

    interface Model {
        int getPosition();
    }
}
