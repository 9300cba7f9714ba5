/*
 * Static bridge handlers, registered under the RegisterName bjmejsapi, for calls from web pages.
 * Each one takes the hosting controller, the web view, the call's JSON parameters and a callback,
 * and reports through applySuccess or applyFail. Some handlers start or stop the MQTT service or
 * open other screens. The search and player handlers cast their host to a specific fragment or
 * activity type, so they work only when the page runs inside that host.
 */
package com.quaralia.app.bjm.plugin;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaralia.app.AppApplication;
import com.quaralia.app.R;
import com.quaralia.app.bjm.service.MqttService;
import com.quaralia.app.bjm.util.ZTBUtils;
import com.quaralia.app.bjm.view.BJM_EJSFragment;
import com.quaralia.app.bjm.view.BJM_MQ_EJSWebLoader;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class BJMEJSApi implements IBridgeImpl {
    public static String RegisterName = "bjmejsapi";

    public BJMEJSApi() {
    }

    /**
     * Takes the task id, server uri, username and pwd from the call, and the unit and user ids
     * from the logged-in session. It fails with a parameter-error message when any of the four
     * call values is empty; empty session ids are passed on unchecked.
     */
    public static void startMqttService(EJSViewController fragment, EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String taskGuid = param.optString("itemguid");
        String centerGuid = UserSession.getInstance().getUserInfo().optString("danweiguid");
        String playerGuid = UserSession.getInstance().getUserInfo().optString("userguid");
        String url = param.optString("uri");
        String username = param.optString("username");
        String userpwd = param.optString("pwd");
        if(TextUtils.isEmpty(taskGuid) || TextUtils.isEmpty(url) || TextUtils.isEmpty(username) || TextUtils.isEmpty(userpwd)){
            callback.applyFail("参数错误");
            return;
        }

        MqttService.startMqttService(ejsWebView.getContext(), taskGuid, centerGuid, playerGuid, url, username, userpwd);
        callback.applySuccess();

    }

    /**
     * Stops the service through the web view's context and always reports success.
     */
    public static void stopMqttService(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        MqttService.stopMqttService(ejsWebView.getContext());
        callback.applySuccess();
    }

    /**
     * Opens the MQ web loader activity for the given url with pageStyle 1 and passes biaoduanguid
     * as an extra. Neither value is checked, so an empty url still starts the activity.
     */
    public static void startMQEJSWebLoader(EJSViewController ejsFragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String url = param.optString("url");
        String biaoduanguid = param.optString("biaoduanguid");

        EJSBean ejsBean = new EJSBean();
        ejsBean.pageUrl = url;
        ejsBean.pageStyle = 1;
        Intent intent = new Intent(ejsWebView.getContext(),BJM_MQ_EJSWebLoader.class);
        intent.putExtra("bean", ejsBean);
        intent.putExtra("biaoduanguid", biaoduanguid);
        ejsWebView.getContext().startActivity(intent);
        callback.applySuccess();
    }

    /**
     * This handler and the next two require the controller to be a BJM_EJSFragment; any other
     * controller makes the cast throw before the callback runs.
     */
    public static void showCancel(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        ((BJM_EJSFragment)fragment).showCancel();
        callback.applySuccess();
    }

    /**
     * A missing searchText key arrives as an empty string, because optString returns that by
     * default.
     */
    public static void setSearchText(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String searchText = param.optString("searchText");
        ((BJM_EJSFragment)fragment).setSearchText(searchText);
        callback.applySuccess();
    }

    public static void setFilterBtn(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        ((BJM_EJSFragment)fragment).setFilterBtn();
        callback.applySuccess();
    }

    /**
     * Launches the InitActivity of the app whose package name comes from the bztpackagename config
     * value. It passes mobile, pageno and params from the call, plus this app's package and name,
     * and fails when that package is not installed.
     */
    public static void openMobileshield(EJSViewController ejsViewController, EJSWebView ejsWebView, JSONObject jsonObject, Callback callback) {
        if (ZTBUtils.checkApkExist(ejsWebView.getContext(), ConfigStore.getConfigValue("bztpackagename"))) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName(ConfigStore.getConfigValue("bztpackagename"), "com.quaralia.app.view.InitActivity"));
            intent.putExtra("mobile", jsonObject.optString("mobile"));
            intent.putExtra("pageno", jsonObject.optString("pageno"));
            intent.putExtra("params", jsonObject.optString("params"));
            intent.putExtra("packagename", ejsWebView.getContext().getPackageName());
            intent.putExtra("app_name", ejsWebView.getContext().getString(R.string.app_name));
            ejsWebView.getContext().startActivity(intent);
            callback.applySuccess();
        } else {
            callback.applyFail("未安装移动证书应用");
        }

    }

    /**
     * Asks the application singleton to go home, then reports success.
     */
    public static void gohome(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        ((AppApplication) AppApplication.getInstance()).goHome();
        callback.applySuccess();
    }

    /**
     * Fails and asks for both location permissions with request code 22 when PermissionUtil says
     * they are not held. The callback has already failed by then, so the page must call again
     * after the user answers.
     */
    public static void checkLocationPre(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String[] location_permission_arr = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionUtil.hasPermissions(ejsWebView.getContext(), location_permission_arr)) {
            callback.applyFail("权限未开启！");
            PermissionUtil.requestPermissions(ejsWebView.getContext(),
                    location_permission_arr, 22);
        } else {
            LocationManager locationManager = (LocationManager) ejsWebView.getContext().getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启，如果没有则开启
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ejsWebView.getContext().startActivity(intent);
                callback.applyFail("权限未开启！");
            } else {
                callback.applySuccess();
            }
        }
    }

    /**
     * This handler and all the ones after it cast the web view's context to BJM_MQ_EJSWebLoader,
     * so they work only in pages hosted by that activity, such as those opened by
     * startMQEJSWebLoader.
     */
    public static void stopPlay(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).stopPlay();
        callback.applySuccess();
    }

    public static void playWithURL(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String rowguid =  param.optString("rowguid");
        ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).playWithURL(rowguid);
        callback.applySuccess();
    }

    /**
     * Returns the loader's current rowguid as a JSON object with a single rowguid field.
     */
    public static void getCurrentRowguid(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String rowguid =  ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).getCurrentRowguid();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("rowguid", rowguid);
        callback.applySuccess(jsonObject);
    }

    public static void hidePlayer(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).hidePlayer();
        callback.applySuccess();
    }

    public static void showPlayer(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).showPlayer();
        callback.applySuccess();
    }

    /**
     * Reads the open state from the ioopen key as it stands. Only the string 1 passes true; any
     * other value, including a missing key, passes false.
     */
    public static void switchVideoStatus(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String rowguid =  param.optString("rowguid");
        String isOpen =  param.optString("ioopen");
        ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).switchVideoStatus(rowguid, "1".equals(isOpen));
        callback.applySuccess();
    }

    /**
     * Works the same as playWithURL, handing the rowguid to the loader's playWithURL.
     */
    public static void switchToVideoWithRowguid(EJSViewController fragment,EJSWebView ejsWebView, JSONObject param, Callback callback) {
        String rowguid =  param.optString("rowguid");
        ((BJM_MQ_EJSWebLoader)ejsWebView.getContext()).playWithURL(rowguid);
        callback.applySuccess();
    }
}
