/*
 * Declares tab roles whose items are String-to-Object maps. The model tracks a page, a filter and
 * whether more items exist, and loads all tabs through a callback typed to a list of such maps; a
 * page or a single tab by index goes through an untyped one. The callback reports a tab's items
 * with more-available and found flags and its position in one call.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface TabContract {
    interface TabView extends BasePresenter {
        void onReload();
        void setTabCount(int count);
        void setSelectedTab(int index);
        void showEmptyView();
        void hideEmptyView();
        void onRefresh();
        void setTabPosition(int position);
        boolean isEmpty();
        void onLoadMore();
    }

    interface TabModel {
        String getTitle();
        int getTabCount();
        boolean hasMore();
        List<Map<String, Object>> getItems();
        void loadTabs(ResponseCallback<List<Map<String, Object>>> callback);
        void setPage(int page);
        void loadPage(int page, ResponseCallback callback);
        void loadTab(int index, ResponseCallback callback);
        void setFilter(String filter);
        void clearCache();
    }

    interface TabCallback {
        void onResult(boolean hasMore, boolean found, List<Map<String, Object>> tab, int position);
    }
}
