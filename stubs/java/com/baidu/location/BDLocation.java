/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu Location SDK (not served): one result of this stand-in's
 * LocationClient, filled from an android.location.Location (converted to the requested datum) and, when asked, from
 * Android's Geocoder.
 */
package com.baidu.location;

import java.util.List;

/**
 * The fields are package-private and are filled only by this package's LocationClient, with no
 * public setters; the SDK's BDLocation exposes setters such as setLatitude and setLocType.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    public static final int USER_INDOOR_UNKNOW = -1;
    public static final int GPS_ACCURACY_UNKNOWN = 0;
    public static final int OPERATORS_TYPE_UNKONWN = 0;

    String time;
    int locType;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String countryCode;
    String country;
    String cityCode;
    String city;
    String district;
    String street;
    String addrStr;
    int userIndoorState = USER_INDOOR_UNKNOW;
    float direction = -1;
    String locationDescribe;
    List<Poi> poiList;
    float speed;
    int satelliteNumber;
    double altitude = Double.MIN_VALUE;
    boolean hasAltitude;
    int gpsAccuracyStatus = GPS_ACCURACY_UNKNOWN;
    int operators = OPERATORS_TYPE_UNKONWN;

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "GPS location successful!";
            case TypeNetWorkLocation:
                return "NetWork location successful!";
            case TypeCriteriaException:
                return "Location failed beacuse we can not get any loc information!";
            case TypeServerError:
                return "NetWork location failed because baidu location service can not caculate the location!";
            default:
                return "";
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getUserIndoorState() {
        return userIndoorState;
    }

    public float getDirection() {
        return direction;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    /** km/h, as the SDK gives it */
    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public int getOperators() {
        return operators;
    }
}
