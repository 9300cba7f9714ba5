/*
 * Declares the roles for a tree of grouped entries: the model returns sections as a list of lists
 * of string maps plus a title, the presenter adds them into a LinearLayout, and the view shows
 * them.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface GroupTreeContract {
    interface Presenter extends BasePresenter {
        void onDestroy();

        void addGroups(LinearLayout container, List<List<Map<String, String>>> groups);
    }

    interface IView {
        void showGroups(List<List<Map<String, String>>> groups);
    }

    interface Model {
        List<List<Map<String, String>>> getGroups();

        String getTitle();
    }
}
