/*
 * Robolectric shadow of Geocoder, switched on by CheckInTest's @Config. It claims a geocoder is
 * present and answers every reverse lookup with the same single address, whatever the coordinates
 * and maxResults.
 */
package com.quaralia.app.office;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Android's Geocoder for the check-in test: one known place near any position. */
@Implements(Geocoder.class)
public class NearbyPlacesShadow {

    @Implementation
    protected static boolean isPresent() {
        // Reporting a geocoder as present lets callers that check isPresent go on to
        // getFromLocation.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // A new Address is built on each call. Its address line and feature name are what
        // CheckInTest expects at the start of the stored location.
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("夸拉利亚大厦");
        place.setAddressLine(0, "上海市示例路1号");
        place.setCountryName("中国");
        place.setLocality("上海市");
        return Collections.singletonList(place);
    }
}
