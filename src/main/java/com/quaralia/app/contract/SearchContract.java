/*
 * Declares the roles for a single-value search: the presenter submits a value, the model loads it
 * against its own URL and title through a callback, and the view shows a key and value result.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface SearchContract {
    interface Presenter extends BasePresenter {
        void submit(String value);

        void onDestroy();
    }

    interface IView {
        void showResult(String key, String value);
    }

    interface Model {
        String getUrl();

        String getTitle();

        void load(Context context, String value, ResponseCallback callback);
    }
}
