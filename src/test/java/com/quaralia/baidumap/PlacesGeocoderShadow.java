package com.quaralia.baidumap;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Android's Geocoder for the tests: answers the places set here for any position and remembers the position asked.
 * (Robolectric's own shadow keeps its answers per Geocoder instance, which the Baidu stand-in creates itself.)
 */
@Implements(Geocoder.class)
public class PlacesGeocoderShadow {

    /**
     * Static so that every Geocoder instance, including ones the app creates itself, shares one
     * list. Tests must call reset() first.
     */
    static final List<Address> places = new ArrayList<>();
    static double askedLatitude;
    static double askedLongitude;

    static void reset() {
        places.clear();
        askedLatitude = 0;
        askedLongitude = 0;
    }

    static void addPlace(String feature, String line, String city, String district) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(feature);
        a.setAddressLine(0, line);
        a.setCountryName("中国");
        a.setCountryCode("CN");
        a.setLocality(city);
        a.setSubLocality(district);
        places.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        askedLatitude = latitude;
        askedLongitude = longitude;
        // Ignores the position and returns a copy of at most maxResults places; maxResults 0 gives
        // an empty list.
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }
}
