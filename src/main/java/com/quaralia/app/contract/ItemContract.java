/*
 * Declares item roles where each item is a String-to-String map. The model offers both a live and
 * a cached item list and loads all items or one page through an untyped ResponseCallback. It saves
 * one item by int id with a callback typed to JsonObject. The callback's item and group lists are
 * marked @NonNull, so implementers pass empty lists rather than null.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface ItemContract {
    interface ItemView extends BasePresenter {
        void showItem(Map<String, String> item);
        void refresh();
        void setCount(int count);
        void showEmpty();
        void clearAll();
        int getCount();
    }

    interface ItemModel {
        List<Map<String, String>> getItems();
        List<Map<String, String>> getCachedItems();
        void loadAll(ResponseCallback callback);
        void loadPage(int page, ResponseCallback callback);
        void saveItem(int id, Map<String, String> attributes, ResponseCallback<JsonObject> callback);
    }

    interface ItemCallback {
        void onItemsLoaded(@NonNull List<Map<String, String>> items);
        void onItemsAndGroupsLoaded(@NonNull List<Map<String, String>> items, @NonNull List<Map<String, String>> groups);
        void onLoading();
        void onItemsRemoved(List<Map<String, String>> keys);
    }
}
