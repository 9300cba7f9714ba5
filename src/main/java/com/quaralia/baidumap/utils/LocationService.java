/*
 * Wraps a single Baidu LocationClient that is built with this class's default options: GPS on,
 * bd09ll coordinates, and address, location description and nearby POI list requested. Callers
 * register listeners, then call start and later stop. Construction, start and stop all lock the
 * same per-instance object.
 */
package com.quaralia.baidumap.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：封装百度LocationClient，请求地址、位置描述和周边POI（bd09ll坐标）
 */
public class LocationService {

    private final Object objLock = new Object();
    private LocationClient client;

    public LocationService(Context context) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(context);
                // Options are applied before any start call, so the first location request already
                // uses them.
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * 注册定位监听
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        // A null listener is ignored and reported as false; true only means a non-null listener
        // was handed to the client.
        if (listener != null) {
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 默认定位参数：打开gps，bd09ll坐标，需要地址、位置描述和周边POI
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Each call returns a new option object that the client does not hold, so changes to it
        // take effect only if it is passed to setLocOption.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        return option;
    }

    public void start() {
        synchronized (objLock) {
            if (client != null) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null) {
                client.stop();
            }
        }
    }
}
