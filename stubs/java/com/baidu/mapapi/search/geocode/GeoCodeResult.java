/*
 * Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult of the Baidu Search SDK (not served). Forward geocoding
 * is not asked for by the project; only the type is needed by OnGetGeoCoderResultListener.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
