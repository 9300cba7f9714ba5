/*
 * Declares result roles built from String maps in two shapes: flat first and second lists, and
 * grouped or nested lists of lists. The model loads each shape through its own call and narrows
 * the second list by a value, by group and object guids, or by a search. Its keyword is set apart
 * from the search calls.
 */
package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ResultContract {
    interface ResultView extends BasePresenter {
        void finishView();
        void updateRange(int position, int total);
        void showLoading();
        void setRange(int start, int end);
        void setFlag(int position, boolean loadMore);
        /**
         * Takes the same resultCode and Intent pair that Activity.onActivityResult receives, so a
         * view can forward them unchanged.
         */
        void handleResult(int resultCode, Intent data);
    }

    interface ResultModel {
        List<Map<String, String>> getSecondList();
        List<List<Map<String, String>>> getGroups();
        List<Map<String, String>> getFirstList();
        List<List<Map<String, String>>> getNestedList();
        void loadFirst(ResponseCallback callback);
        void loadSecond(ResponseCallback callback);
        void loadNested(String startId, ResponseCallback callback);
        void loadSecondBy(String second, ResponseCallback callback);
        void loadSecondFiltered(String groupguid, String objectguid, ResponseCallback callback);
        void search(String second, ResponseCallback callback);
        void setKeyword(String keyword);
        void searchBy(String startId, String second, ResponseCallback callback);
    }

    interface ResultCallback {
        void onResultCode(int startId, int secondId);
        void onDataRefreshed(@NonNull List<Map<String, String>> result, @NonNull List<List<Map<String, String>>> data);
        void onDataLoaded(@NonNull List<Map<String, String>> result, @NonNull List<List<Map<String, String>>> data);
        void stopRefreshing();
    }
}
