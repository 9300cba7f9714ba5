/*
 * An Activity that shows the map centred on the user and relocates at a fixed interval. It
 * reverse-geocodes each fix into a list of nearby places, and the user can select one place or,
 * when SELECT_TYPE is "1", several. Pressing the title bar's right button returns the selection as
 * JSON. Fixes flow from mLocClient into LocationListenner, which updates the shared position
 * fields and the map, then asks mSearch for nearby places. onGetReverseGeoCodeResult rebuilds
 * dataList and restores earlier choices by matching the address+name keys in selectList, and
 * onItemClick keeps those keys and the beans' isSelect flags in step. The orientation sensor
 * redraws the heading through onSensorChanged using the last stored coordinates.
 */
package com.quaralia.baidumap.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quaralia.baidumap.R;
import com.quaralia.baidumap.adapter.PoiListAdapter;
import com.quaralia.baidumap.bean.PoiInfoBean;
import com.quaralia.baidumap.plugin.LocationAction;
import com.quaralia.baidumap.widget.recyclerview.MultiItemTypeAdapter;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.ResultUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.ui.widget.NbTextView;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图
 */

public class BaiduMapView extends FrmBaseActivity implements SensorEventListener, OnGetGeoCoderResultListener, MultiItemTypeAdapter.OnItemClickListener {
    protected MapView mMapView;
    protected BaiduMap mBaiduMap;

    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    protected LocationListenner locationListenner = new LocationListenner();
    protected SensorManager mSensorManager;
    /**
     * Last azimuth reading. A redraw happens only when a new reading differs from it by more than
     * 1 degree.
     */
    protected Double lastX = 0d;
    protected int mCurrentDirection = 0;
    protected LocationClient mLocClient;
    protected MyLocationData locData;
    /**
     * The last fix. Sensor updates reuse these so that a heading change does not move the marker.
     */
    protected double mCurrentLat = 0.0;
    protected double mCurrentLon = 0.0;
    protected float mCurrentAccracy;

    /**
     * Only the first fix recentres and zooms the map.
     */
    protected boolean isFirstLoc = true;
    protected List<PoiInfoBean> dataList = new ArrayList<>();
    /**
     * Keys of the form address+name for the selected places. They outlive each rebuild of dataList
     * so choices can be restored.
     */
    protected List<String> selectList = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected PoiListAdapter adapter;
    protected LinearLayout ivError;

    protected GeoCoder mSearch;

    protected NbImageView nbRightIv;
    protected NbTextView nbRightTv;
    /**
     * "1" means multi-select, and any other value means single select.
     */
    protected String selectType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Permission and GPS checks run before the base Activity setup.
        initPermission();
        super.onCreate(savedInstanceState);
        setLayout(R.layout.baimapview_activity);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locationListenner);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        if (getIntent().hasExtra("LOCATION_TIME")) {
            // LOCATION_TIME sets the scan interval, with 10000 passed as the default for
            // conversion and used when the extra is absent.
            option.setScanSpan(ParseUtil.toIntWithDefault(getIntent().getStringExtra("LOCATION_TIME"), 10000));
        } else {
            option.setScanSpan(10000);
        }
        mLocClient.setLocOption(option);
        // Started here, while the geocoder the listener uses is created later in initView within
        // this same method.
        mLocClient.start();
        initView();
        initSetting();
    }

    protected void initPermission() {
        // The request is asynchronous, so onCreate carries on whether or not the permissions are
        // granted.
        if (!PermissionUtil.hasPermissions(this, LocationAction.PERMISSION_LOCATION)) {
            PermissionUtil.requestPermissions(this, LocationAction.PERMISSION_LOCATION, PermissionUtil.REQUEST_LOCATION);
        }
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so the dialog appears even when network location is
        // available.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            DialogHelper.showDialog(getActivity(), "提示", "检测到未打开GPS定位服务，请先手动打开手机系统中的GPS定位开关，保障定位功能正常使用，感谢配合。", false,
                    "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming the dialog opens the system location settings. The user
                            // has to return to this screen by hand.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            BaiduMapView.this.startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void initSetting() {
        // 设置定位图层配置信息
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        MapStatus.Builder builderNow = new MapStatus.Builder();
        // An overlook of 0 shows the map flat.
        builderNow.overlook(0);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builderNow.build()));
        // Orientation readings at UI rate feed onSensorChanged until onDestroy unregisters them.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    protected void initView() {
        // Uses the first right-hand text and image slots of the title bar, and both stay hidden
        // until places load.
        nbRightTv = pageControl.getNbBar().getViewHolder().rightTexts[0];
        nbRightIv = pageControl.getNbBar().getViewHolder().rightImages[0];
        if (getIntent().hasExtra("PAGE_TITLE")) {
            pageControl.getNbBar().setTitle(getIntent().getStringExtra("PAGE_TITLE"));
        } else {
            pageControl.getNbBar().setTitle("考勤签到");
        }
        if (getIntent().hasExtra("SELECT_TYPE")) {
            selectType = getIntent().getStringExtra("SELECT_TYPE");
        }
        if (getIntent().hasExtra("RIGHT_TEXT")) {
            nbRightTv.setText(getIntent().getStringExtra("RIGHT_TEXT"));
        } else {
            nbRightTv.setText("确定");
        }
        if (getIntent().hasExtra("RIGHT_IMG")) {
            String rightimg = getIntent().getStringExtra("RIGHT_IMG");
            // RIGHT_IMG is a drawable name looked up in this package. An exception while setting
            // it shows a toast instead.
            int resid = getResources().getIdentifier(rightimg, "drawable", getPackageName());
            try {
                nbRightIv.setImageResource(resid);
            } catch (Exception e) {
                toast("RIGHT_IMG 参数资源错误");
            }
        }


        ivError = (LinearLayout) findViewById(R.id.ll_error);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        adapter = new PoiListAdapter(this, R.layout.poi_adapter_item, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The loading state is hidden by the first reverse-geocode result, whatever that result
        // contains.
        showLoading();
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode results arrive in onGetReverseGeoCodeResult on this Activity.
        mSearch.setOnGetGeoCodeResultListener(this);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, DATA_X holds the azimuth in degrees.
        double x = event.values[SensorManager.DATA_X];
        // Example: with lastX at 10.0, a reading of 10.6 causes no redraw but still sets lastX to
        // 10.6, and a next reading of 11.8 redraws with direction 11. Drift of 1 degree or less
        // per event therefore never redraws.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public class LocationListenner extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Every fix, one per scan interval, sends a new reverse-geocode request, so the place
            // list refreshes repeatedly.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mCurrentLat, mCurrentLon)));
            // 如果第一次定位
            if (isFirstLoc) {
                // 重置标志
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // 设置缩放比例
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        }
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Guards against negative positions such as a holder that no longer has a position.
        if (position < 0) return;
        PoiInfoBean infoBean = (PoiInfoBean) adapter.getDatas().get(position);
        // Multi-select toggles the tapped item only. Single select clears every flag and every
        // key, then marks the tapped item.
        if ("1".equals(selectType)) {
            infoBean.isSelect = !infoBean.isSelect;
            if (infoBean.isSelect) {
                // Two places with the same address+name both add the same key, and remove deletes
                // only its first occurrence.
                selectList.add(infoBean.poiInfo.address + infoBean.poiInfo.name);
            } else {
                selectList.remove(infoBean.poiInfo.address + infoBean.poiInfo.name);
            }
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                ((PoiInfoBean) adapter.getDatas().get(i)).isSelect = false;
            }
            selectList.clear();
            infoBean.isSelect = true;
            selectList.add(infoBean.poiInfo.address + infoBean.poiInfo.name);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onNbRight(View rightBtn, int index) {
        // An empty selectList blocks the return, even if some flag in the list is set.
        if (selectList.size() == 0) {
            toast("请选择位置");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // The output is built from the isSelect flags of the current list, not from selectList. It
        // takes the form {"locations":[{"name":...,"address":...}]}.
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            PoiInfoBean poiInfoBean = (PoiInfoBean) adapter.getDatas().get(i);
            if (poiInfoBean.isSelect) {
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("name", poiInfoBean.poiInfo.name);
                jsonObject1.addProperty("address", poiInfoBean.poiInfo.address);
                jsonArray.add(jsonObject1);
            }
        }
        jsonObject.add("locations", jsonArray);
        ResultUtil.setResultData(this, jsonObject.toString());
        finish();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The loading state is hidden on every result, including an empty one or one that fails
        // below.
        hideLoading();
        List<PoiInfo> poiList = result.getPoiList();
        try {
            if (poiList != null && poiList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                ivError.setVisibility(View.GONE);
                // 解析数据至适配器
                if (poiList.size() > 0) {
                    // The list is rebuilt from fresh beans, so a selection survives only where a
                    // new place matches a stored key.
                    dataList.clear();
                    boolean isExist = false;
                    for (int i = 0; i < poiList.size(); i++) {
                        PoiInfoBean infoBean = new PoiInfoBean();
                        infoBean.poiInfo = poiList.get(i);
                        dataList.add(infoBean);
                        for (int j = 0; j < selectList.size(); j++) {
                            String select = infoBean.poiInfo.address + infoBean.poiInfo.name;
                            if (select.equals(selectList.get(j))) {
                                infoBean.isSelect = true;
                                isExist = true;
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // If no stored key matches, the keys are dropped and the user must select
                    // again. If the user selected K1 and K2 and only K1 comes back, both keys
                    // stay, but onNbRight returns only K1.
                    if (!isExist) {
                        selectList.clear();
                    }
                    // Only one of the two right-hand controls is shown: the image when RIGHT_IMG
                    // was given, otherwise the text.
                    if (getIntent().hasExtra("RIGHT_IMG")) {
                        nbRightIv.setVisibility(View.VISIBLE);
                    } else {
                        nbRightTv.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // An empty result keeps any earlier list on screen. The error view appears only
                // when nothing has been loaded yet.
                if (dataList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    ivError.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // An exception while rebuilding falls back to the same rule as an empty result.
            if (dataList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                ivError.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // The map view needs to be told about pause and resume alongside the Activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 取消注册传感器监听
        mSensorManager.unregisterListener(this);
        // 停止定位并取消定位监听
        mLocClient.stop();
        // Unregisters the listener instance that onCreate registered.
        mLocClient.unRegisterLocationListener(locationListenner);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Clearing the field makes LocationListenner ignore any fix that is still delivered.
        mMapView = null;
        super.onDestroy();
    }
}
