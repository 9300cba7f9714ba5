/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu Location SDK (BaiduMapSDK_Location, not served; it
 * ships native libraries and asks Baidu's servers). Here the positions come from Android's LocationManager (the GPS
 * provider when the option opens GPS, and the network provider), are converted from WGS-84 to the option's
 * coordinate type, and are given address, describe and POIs from Android's Geocoder when the option asks for them.
 * Listeners are called on the main thread, as the SDK does. A scan span below 1000 ms locates once.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocationClient {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bd-location");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager locationManager;
    private boolean started;
    private boolean delivered;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        delivered = false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!fine && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            fail(BDLocation.TypeServerError);
            return;
        }
        List<String> providers = new ArrayList<>();
        if (option.openGps && fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            fail(BDLocation.TypeCriteriaException);
            return;
        }
        Location last = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        long minTime = option.scanSpan >= 1000 ? option.scanSpan : 0;
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, minTime, 0f, systemListener, Looper.getMainLooper());
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(() -> onFix(fix));
        }
    }

    public void stop() {
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean once() {
        return option.scanSpan < 1000;
    }

    private void onFix(final Location location) {
        if (!started || (once() && delivered)) {
            return;
        }
        if (once()) {
            delivered = true;
            locationManager.removeUpdates(systemListener);
        }
        final LocationClientOption opt = option;
        WORKER.execute(() -> {
            BDLocation result = toBDLocation(location, opt);
            mainHandler.post(() -> deliver(result));
        });
    }

    private void fail(int locType) {
        delivered = true;
        final BDLocation result = new BDLocation();
        result.locType = locType;
        result.time = now(System.currentTimeMillis());
        mainHandler.post(() -> deliver(result));
    }

    private void deliver(BDLocation result) {
        if (!started) {
            return;
        }
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(result);
        }
    }

    /**
     * cityCode, userIndoorState and gpsAccuracyStatus are never filled here, so getCityCode stays
     * null even when needAddress is set, whereas the SDK returns the city code along with the
     * address.
     */
    private BDLocation toBDLocation(Location location, LocationClientOption opt) {
        BDLocation b = new BDLocation();
        b.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        b.time = now(location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
        double[] c = CoordTransform.fromWgs84(location.getLatitude(), location.getLongitude(), opt.coorType);
        b.latitude = c[0];
        b.longitude = c[1];
        b.radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
        b.direction = location.hasBearing() ? location.getBearing() : -1f;
        b.speed = location.hasSpeed() ? location.getSpeed() * 3.6f : 0f;
        b.hasAltitude = location.hasAltitude();
        if (b.hasAltitude) {
            b.altitude = location.getAltitude();
        }
        Bundle extras = location.getExtras();
        b.satelliteNumber = extras != null ? extras.getInt("satellites", 0) : 0;
        b.operators = operators();
        if ((opt.needAddress || opt.needLocationDescribe || opt.needLocationPoiList) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), opt.needLocationPoiList ? 10 : 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    if (opt.needAddress) {
                        b.countryCode = a.getCountryCode();
                        b.country = a.getCountryName();
                        b.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                        b.district = a.getSubLocality();
                        b.street = a.getThoroughfare();
                        b.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    }
                    if (opt.needLocationDescribe && a.getFeatureName() != null) {
                        b.locationDescribe = "在" + a.getFeatureName() + "附近";
                    }
                    if (opt.needLocationPoiList) {
                        List<Poi> pois = new ArrayList<>();
                        for (int i = 0; i < found.size(); i++) {
                            String name = found.get(i).getFeatureName();
                            if (name != null) {
                                // Each POI takes its list index as its id and a rank that falls
                                // from 1.0 in steps of 1/n (three addresses give 1.0, 0.67 and
                                // 0.33), unlike the SDK's POIs, which carry Baidu's own ids and
                                // ranks.
                                pois.add(new Poi(String.valueOf(i), name, 1.0 - (double) i / found.size()));
                            }
                        }
                        b.poiList = pois;
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for this fix: the position alone is answered, as the SDK does when its server can't name it
            }
        }
        return b;
    }

    /** China's carriers by MCC/MNC of the network in use. */
    private int operators() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm != null ? tm.getNetworkOperator() : null;
        if (op == null || !op.startsWith("460") || op.length() < 5) {
            return BDLocation.OPERATORS_TYPE_UNKONWN;
        }
        switch (op.substring(3)) {
            case "00":
            case "02":
            case "04":
            case "07":
            case "08":
                return 1;
            case "01":
            case "06":
            case "09":
                return 2;
            case "03":
            case "05":
            case "11":
                return 3;
            default:
                return BDLocation.OPERATORS_TYPE_UNKONWN;
        }
    }

    private static String now(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
