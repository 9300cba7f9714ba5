/*
 * Stand-in for com.baidu.mapapi.search.core.PoiInfo of the Baidu Search SDK (BaiduMapSDK_Search, not served): a
 * place found near a position, here from Android's Geocoder.
 */
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String name;
    public String address;
}
