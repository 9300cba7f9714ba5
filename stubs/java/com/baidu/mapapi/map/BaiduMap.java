/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu Map SDK (not served): the state of this stand-in's
 * MapView (status, location layer); every change redraws the view. Status changes apply at once, without animation.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private final MapView mapView;
    /** the SDK opens on Tiananmen, Beijing, at level 12 */
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f, 0f);
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    private MyLocationData locationData;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        if (configuration != null) {
            locationConfiguration = configuration;
        }
        mapView.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        mapStatus = update.status.over(mapStatus);
        mapView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (data != null && myLocationEnabled
                && locationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            mapStatus = new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom, mapStatus.overlook);
        }
        mapView.invalidate();
    }

    MapStatus status() {
        return mapStatus;
    }

    boolean locationShown() {
        return myLocationEnabled && locationData != null;
    }

    MyLocationData locationData() {
        return locationData;
    }

    MyLocationConfiguration configuration() {
        return locationConfiguration;
    }
}
