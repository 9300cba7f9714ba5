/*
 * Stand-in for com.baidu.mapapi.search.geocode.GeoCoder of the Baidu Search SDK (BaiduMapSDK_Search, not served; it
 * asks Baidu's servers). Reverse geocoding here converts the BD-09 position back to WGS-84 and asks Android's
 * Geocoder for the places there (up to 10, each a PoiInfo of feature name and address line), off the main thread;
 * the listener is called on the main thread, as the SDK does.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.CoordTransform;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeoCoder {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bd-geocoder");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder(Context context) {
        this.context = context;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder(SDKInitializer.requireContext());
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            throw new IllegalArgumentException("BDMapSDKException: option or location can not be null");
        }
        final double[] wgs = CoordTransform.bd09ToWgs84(option.location.latitude, option.location.longitude);
        WORKER.execute(() -> {
            final ReverseGeoCodeResult result = search(wgs[0], wgs[1]);
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        });
        return true;
    }

    private ReverseGeoCodeResult search(double latitude, double longitude) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (!Geocoder.isPresent()) {
            return result;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 10);
            if (found == null) {
                return result;
            }
            List<PoiInfo> pois = new ArrayList<>();
            for (Address a : found) {
                if (a.getFeatureName() == null) {
                    continue;
                }
                PoiInfo poi = new PoiInfo();
                poi.name = a.getFeatureName();
                poi.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                pois.add(poi);
            }
            result.poiList = pois;
        } catch (IOException | IllegalArgumentException e) {
            // the places could not be looked up: a result without POIs, as the SDK gives on a search error
        }
        return result;
    }
}
