/*
 * Gives static access to the application instance as a Context and builds Universal Image Loader
 * display options.
 */
package com.quaralia.core.application;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局上下文访问
 */
public class AppContext {

    public static FrmApplication getInstance() {
        return FrmApplication.getInstance();
    }

    public static Context getContext() {
        return FrmApplication.getInstance();
    }

    /**
     * No loading image, and caching on in both memory and disk.
     */
    public static DisplayImageOptions getImageOptions(int defaultResId) {
        return getImageOptions(0, defaultResId, true, true);
    }

    /**
     * @param loadingResId 加载中显示的图片，0为不显示
     * @param defaultResId 地址为空或加载失败时显示的图片
     */
    public static DisplayImageOptions getImageOptions(int loadingResId, int defaultResId, boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk);
        // A zero resource id leaves that image unset; for example, getImageOptions(0, 0, true,
        // false) gives memory-only caching with no placeholder images.
        if (loadingResId != 0) {
            builder.showImageOnLoading(loadingResId);
        }
        if (defaultResId != 0) {
            builder.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
        }
        return builder.build();
    }
}
