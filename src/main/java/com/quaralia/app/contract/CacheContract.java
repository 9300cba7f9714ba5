/*
 * Groups the roles for cache handling: a BasePresenter-based view that can be refreshed, a model
 * that loads the cache size asynchronously through a ResponseCallback and clears it for a given
 * Context, and a callback whose load and error events carry plain strings.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface CacheContract {
    interface CacheView extends BasePresenter {
        void refreshCache();
    }

    interface CacheModel {
        String getCacheKey();
        void loadCacheSize(Context context, ResponseCallback callback);
        void clearCache(Context context);
        boolean isCacheEnabled();
    }

    interface CacheCallback {
        void onCacheLoaded(String cacheData);
        void onClearStart();
        void onClearEnd();
        void onCacheError(String error);
    }
}
