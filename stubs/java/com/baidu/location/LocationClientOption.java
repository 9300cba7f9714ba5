/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu Location SDK (not served): what this stand-in's
 * LocationClient asks of Android's LocationManager and Geocoder.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    /** "gcj02" (the SDK's default), "bd09ll" or "wgs84" */
    String coorType = "gcj02";
    /** below 1000 ms: locate once after start() */
    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needLocationPoiList;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        this.needLocationPoiList = needLocationPoiList;
    }
}
