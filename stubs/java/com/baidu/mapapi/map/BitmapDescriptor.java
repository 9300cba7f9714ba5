/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu Map SDK (not served). Only the type is used: the
 * project passes null, which means the map's own location marker (drawn by this stand-in's MapView).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private BitmapDescriptor() {
    }
}
