/*
 * Splits the sign-in feature into view, presenter and model roles; SignInActivity implements the
 * view and SignInRepository the model. The model holds state across calls, so fetchDatetime must
 * complete before fetchRecords, advanceTime or submitLocation can use the current datetime.
 */
package com.quaralia.app.widget.signin;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface SignInContract {

    interface SignInView {

        void showTime(String dateTime);

        void showDate(String dateTime);

        void showRecords(List<SignInBean> records);

        void showContent(boolean show);
    }

    interface SignInPresenter extends BasePresenter {
        void destroy();

        void onLocationResult(String resultData);
    }

    interface SignInModel {
        String getCurrentDatetime();

        void advanceTime();

        List<SignInBean> getRecords();

        void fetchDatetime(ResponseCallback callback);

        void fetchRecords(ResponseCallback callback);

        void submitLocation(String resultData, ResponseCallback callback);

        void uploadCachedRecords();
    }
}
