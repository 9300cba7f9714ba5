/*
 * Stand-in for com.baidu.mapapi.search.geocode.ReverseGeoCodeOption of the Baidu Search SDK (not served).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    /** the position to name, BD-09 */
    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
