/*
 * Stand-in for com.baidu.location.BDAbstractLocationListener of the Baidu Location SDK (BaiduMapSDK_Location, not
 * served). Receives the positions that this stand-in's LocationClient takes from Android's LocationManager.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
