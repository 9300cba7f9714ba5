/*
 * Handles plugin calls that either get a single location fix and return it as JSON through the
 * callback, or open BaiduMapView so the user can pick nearby places. invoke chooses the path from
 * the "method" parameter, and any value other than "openMap", including none, takes the location
 * path. location builds a new LocationService for each call and keeps it in the locationService
 * field. Its listener reports the first result, whether success or failure, then unregisters
 * itself and stops the service. openBaiduMap copies the lowercase or uppercase parameter keys into
 * the intent extras that BaiduMapView reads.
 */
package com.quaralia.baidumap.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.quaralia.baidumap.utils.LocationService;
import com.quaralia.baidumap.view.BaiduMapView;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 获取定位接口
 */
public class LocationAction extends PluginAction {

    /**
     * Also checked and requested by BaiduMapView before it starts locating.
     */
    public static final String[] PERMISSION_LOCATION = {
            "com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher.permission.WRITE_SETTINGS",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET"
    };

    /**
     * Holds the most recently started service. A later call replaces it, so the listener clears
     * the field only if it still refers to its own service, which stops an older request from
     * clearing a newer one.
     */
    private LocationService locationService;


    @Override
    public void invoke(Context context, final Map<String, String> parameter,
                       final ResponseCallback<JsonObject> callBack) {
        // When checkNotNull reports false, nothing is sent from here and the call ends.
        if (!checkNotNull(parameter, callBack)) {
            return;
        }
        String method = parameter.get("method");
        // TextUtils.equals treats a null method as unequal, so a missing key falls through to the
        // default branch. The openMap branch never answers through callBack.
        if (TextUtils.equals("location", method)) {
            location(context, callBack);
        } else if (TextUtils.equals("openMap", method)) {
            openBaiduMap(context, parameter);
        } else {
            // 不传 method的时候，默认是获取定位信息
            location(context, callBack);
        }

    }

    private void openBaiduMap(Context context, Map<String, String> parameter) {
        // The lowercase key wins whenever it is present, even with a null or empty value. For
        // example, {"pagetitle": "", "PAGE_TITLE": "Sign"} gives "", so no title extra is added
        // and the view falls back to its own default.
        String pagetitle = parameter.containsKey("pagetitle") ? parameter.get("pagetitle") : parameter.get("PAGE_TITLE");
        String selectType = parameter.containsKey("selecttype") ? parameter.get("selecttype") : parameter.get("SELECT_TYPE");
        String rightText = parameter.containsKey("righttext") ? parameter.get("righttext") : parameter.get("RIGHT_TEXT");
        String rightImg = parameter.containsKey("rightimg") ? parameter.get("rightimg") : parameter.get("RIGHT_IMG");
        String locationTime = parameter.containsKey("locationtime") ? parameter.get("locationtime") : parameter.get("LOCATION_TIME");
        // Read from the lowercase key only, and converted with 0 as the default.
        String requestCode = parameter.get("requestcode");
        // context must be an Activity because of the cast at launch. The picked places come back
        // to that Activity's onActivityResult under the converted request code.
        Intent intent = new Intent(context, BaiduMapView.class);
        if (!TextUtils.isEmpty(pagetitle)) {
            intent.putExtra("PAGE_TITLE", pagetitle);
        }
        if (!TextUtils.isEmpty(selectType)) {
            intent.putExtra("SELECT_TYPE", selectType);
        }
        if (!TextUtils.isEmpty(rightText)) {
            intent.putExtra("RIGHT_TEXT", rightText);
        }
        if (!TextUtils.isEmpty(rightImg)) {
            intent.putExtra("RIGHT_IMG", rightImg);
        }
        if (!TextUtils.isEmpty(locationTime)) {
            intent.putExtra("LOCATION_TIME", locationTime);
        }
        ((Activity) context).startActivityForResult(intent, ParseUtil.toIntWithDefault(requestCode, 0));
    }

    private void location(Context context, final ResponseCallback<JsonObject> callBack) {
        // Each call gets its own service, so concurrent calls each answer their own callback.
        final LocationService service = new LocationService(context);
        locationService = service;
        service.registerListener(new BDAbstractLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                JsonObject jsonObject = new JsonObject();

                // Only a null fix, a server error or a criteria exception counts as failure. Every
                // other type, not only GPS and network, gets the common fields.
                if (null != location && location.getLocType() != BDLocation.TypeServerError
                        && location.getLocType() != BDLocation.TypeCriteriaException) {
                    jsonObject.addProperty("time", location.getTime());
                    jsonObject.addProperty("locType", location.getLocType());
                    jsonObject.addProperty("locType_description", location.getLocTypeDescription());
                    jsonObject.addProperty("latitude", location.getLatitude());
                    jsonObject.addProperty("longitude", location.getLongitude());
                    jsonObject.addProperty("radius", location.getRadius());
                    jsonObject.addProperty("countryCode", location.getCountryCode());
                    jsonObject.addProperty("country", location.getCountry());
                    jsonObject.addProperty("cityCode", location.getCityCode());
                    jsonObject.addProperty("city", location.getCity());
                    jsonObject.addProperty("district", location.getDistrict());
                    jsonObject.addProperty("street", location.getStreet());
                    jsonObject.addProperty("address", location.getAddrStr());
                    jsonObject.addProperty("userIndoorState", location.getUserIndoorState());
                    jsonObject.addProperty("direction", location.getDirection());
                    jsonObject.addProperty("location_describe", location.getLocationDescribe());
                    // Place names are joined with a trailing separator, for example "Gate A;Hall
                    // B;". The value is "" when the list is null or empty.
                    String poi = "";
                    if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                        for (int i = 0; i < location.getPoiList().size(); i++) {
                            poi += location.getPoiList().get(i).getName() + ";";
                        }
                    }
                    jsonObject.addProperty("poi", poi);
                    // Speed, satellites, altitude and accuracy status are added only for GPS
                    // fixes. Network fixes add altitude only when it is present, plus the
                    // operator.
                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                        jsonObject.addProperty("speed", location.getSpeed());
                        jsonObject.addProperty("satellite", location.getSatelliteNumber());
                        jsonObject.addProperty("height", location.getAltitude());
                        jsonObject.addProperty("status", location.getGpsAccuracyStatus());
                        jsonObject.addProperty("describe", "gps定位成功");
                    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        if (location.hasAltitude()) {
                            jsonObject.addProperty("height", location.getAltitude());
                        }
                        jsonObject.addProperty("operators", location.getOperators());
                        jsonObject.addProperty("describe", "网络定位成功");

                    }
                    // The answer goes out before the service is stopped, and stopping after the
                    // first result means each call answers once.
                    callBack.onResponse(jsonObject);
                    service.unregisterListener(this);
                    service.stop();
                    // The identity check keeps a newer call's service in the field when this older
                    // listener finishes later.
                    if (locationService == service) {
                        locationService = null;
                    }
                } else {
                    // Failure reports code 0 together with the still-empty JSON object.
                    callBack.onFailure(0, "百度组件定位失败", jsonObject);
                    service.unregisterListener(this);
                    service.stop();
                    if (locationService == service) {
                        locationService = null;
                    }
                }

            }

        });
        // 开始定位
        locationService.start();


    }
}
