/*
 * Declares list roles for String-map items. The model keeps flat items, grouped items as a list of
 * lists, history and favorites, and loads through loadItems with a boolean chosen per call. The
 * callback receives history and grouped data in one call, but only the history list is marked
 * @NonNull, so the grouped data may arrive as null.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ListContract {
    interface ListView2 extends BasePresenter {
        void removeItem(Map<String, String> item);
        void showItem(Map<String, String> item);
        void clearItems();
        void refresh();
        void showTitle(String title, String subtitle);
        void showPageRange(int start, int end);
        void hideLoading();
    }

    interface ListModel {
        List<Map<String, String>> getItems();
        List<List<Map<String, String>>> getGroupedItems();
        List<Map<String, String>> getHistory();
        List<Map<String, String>> getFavorites();
        void loadItems(boolean loadMore, ResponseCallback callback);
        String getTitle();
    }

    interface ListCallback {
        void onItemsLoaded(@NonNull List<Map<String, String>> history, List<List<Map<String, String>>> data);
        void stopRefreshing();
    }
}
