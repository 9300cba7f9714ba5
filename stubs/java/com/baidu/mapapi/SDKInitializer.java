/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu Map SDK (BaiduMapSDK_Map, not served; it ships native
 * libraries). Keeps the application context that the map view and the search classes of this stand-in work with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("BDMapSDKException: context can not be null");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Stand-in plumbing (not SDK API): the context given to {@link #initialize}; like the SDK, using the map or the
     * search before initializing fails.
     */
    public static Context requireContext() {
        if (appContext == null) {
            throw new IllegalStateException("BDMapSDKException: you have not supplyed the global app context info"
                    + " from SDKInitializer.initialize(Context) function.");
        }
        return appContext;
    }
}
