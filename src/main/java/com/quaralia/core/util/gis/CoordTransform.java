/*
 * Converts a WGS84 coordinate to GCJ-02 by adding a latitude and longitude offset. The offset
 * comes from two polynomial-plus-sine series on the point's distance from (lat 35, lng 105). The
 * series results are then scaled to degrees by the local Earth radii. Points outside a rectangular
 * box around China come back unchanged.
 */
package com.quaralia.core.util.gis;

/**
 * WGS84 坐标转换为 GCJ02 坐标
 *
 *
 *         用法：MyLatLngPoint gcj = CoordTransform.wgsToGcj(wgs); // GCJ-02（传入 WGS84 坐标）
 *
 */
public class CoordTransform {
    private static final double pi = 3.14159265358979324;
    /**
     * Used below as the semi-major axis, with ee as the squared eccentricity, to build the two
     * radii of curvature.
     */
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    public static MyLatLngPoint wgsToGcj(MyLatLngPoint wgs) {
        // 不在范围内的坐标不用转换
        if (isOutOfChina(wgs)) {
            // Returns the same instance, not a copy.
            return wgs;
        }
        MyLatLngPoint offset = calcOffset(wgs);
        return new MyLatLngPoint(wgs.getLat() + offset.getLat(), wgs.getLng() + offset.getLng());
    }

    private static boolean isOutOfChina(MyLatLngPoint point) {
        // 纬度 0.8293~55.8271, 经度 72.004~137.8347
        return point.getLng() < 72.004 || point.getLng() > 137.8347 || point.getLat() < 0.8293
                || point.getLat() > 55.8271;
    }

    private static MyLatLngPoint calcOffset(MyLatLngPoint point) {
        // Both series take x = lng − 105 and y = lat − 35. Example: at (35, 105), x = y = 0, every
        // sine is 0, so transformLat gives −100 and transformLng gives 300.
        double latD = transformLat(point.getLng() - 105.0, point.getLat() - 35.0);
        double lngD = transformLng(point.getLng() - 105.0, point.getLat() - 35.0);
        double radLat = point.getLat() / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Latitude is divided by the meridian radius a(1−ee)/(1−ee·sin²φ)^1.5; longitude is
        // divided by the parallel radius a/√(1−ee·sin²φ)·cosφ. This turns the series values into
        // degrees.
        latD = (latD * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        lngD = (lngD * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new MyLatLngPoint(latD, lngD);
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
