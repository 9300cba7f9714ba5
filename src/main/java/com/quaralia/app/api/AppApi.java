/*
 * Builds request bodies for the app platform's general endpoints and returns Retrofit calls for
 * them without executing them. Each public method resolves the platform base URL through
 * getBaseUrl and asks ApiServiceFactory for an AppService with a new SecurityParam. When no
 * service comes back, the method returns null. Otherwise it fills a Gson JsonObject from its
 * arguments, UserSession, the app context and android.os.Build, and passes the serialized JSON as
 * the single form field that AppService posts. Callers must handle a null result and must still
 * execute or enqueue the returned Call.
 */
package com.quaralia.app.api;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

public class AppApi {

    /**
     * Retrofit resolves relative paths such as "modulelist" against the base URL and needs it to
     * end in "/". A platform URL ending in "/api" gets "/" appended, so the path resolves under
     * "/api/" instead of replacing the "api" segment.
     */
    private static String getBaseUrl() {
        String url = UserSession.getInstance().getPlatformUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * @description 登录接口
     */
    public static Call<ResponseBody> registerDevice(String loginId, String userId, String displayName) {
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        params.addProperty("userid", userId);
        // The Bluetooth adapter name is sent as the readable device name. When the device has no
        // adapter or the name is null, the localized "main_unknown" string is sent instead.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        params.addProperty("devicedetailinfo",
                bluetoothAdapter == null || bluetoothAdapter.getName() == null
                        ? AppContext.getInstance().getString(ResManager.getStringInt("main_unknown"))
                        : bluetoothAdapter.getName());
        params.addProperty("displayname", displayName);
        params.addProperty("deviceid", ActivityUtil.getDeviceId(AppContext.getInstance()));
        params.addProperty("appguid", UserSession.getInstance().getAppKey());
        params.addProperty("appversion", ClipboardUtil.getVersionName(AppContext.getInstance()));
        params.addProperty("deviceinfo", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
        // Posted to the checkUser endpoint.
        return api.checkUser(params.toString());
    }

    /**
     * @description 获取App配置
     */
    public static Call<ResponseBody> getModuleList() {
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("appguid", UserSession.getInstance().getAppKey());
        // Here and in checkUpdate, platform is read from a string resource, whereas submitFeedback
        // sends literal values.
        params.addProperty("platform", AppContext.getInstance().getString(ResManager.getStringInt("platform")));
        return api.getModuleList(params.toString());
    }

    /**
     * @description 提交意见反馈
     */
    public static Call<ResponseBody> submitFeedback(String content) {
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        // optString returns an empty string when userInfo lacks a key, so a missing userguid or
        // displayname is sent as "".
        params.addProperty("userid", UserSession.getInstance().getUserInfo().optString("userguid"));
        params.addProperty("content", content);
        params.addProperty("appguid", UserSession.getInstance().getAppKey());
        params.addProperty("deviceinfo", ActivityUtil.getDeviceInfo());
        params.addProperty("displayname", UserSession.getInstance().getUserInfo().optString("displayname"));
        // The module fields are sent empty, and errorstatus, frameversion and platform are fixed
        // literals that are not read from the session or from resources.
        params.addProperty("moduleguid", "");
        params.addProperty("modulename", "");
        params.addProperty("errorstatus", "建议");
        params.addProperty("devicesystemversion", Build.VERSION.RELEASE);
        params.addProperty("appversion", ClipboardUtil.getVersionName(AppContext.getInstance()));
        params.addProperty("frameversion", "2");
        params.addProperty("platform", "5");

        return api.feedback(params.toString());
    }

    /**
     * @description 上传错误日志
     */
    public static Call<ResponseBody> uploadErrorLog(String ret) {
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }

        // User info is fetched once and reused for the three user fields; optString yields "" for
        // any missing key.
        JSONObject userInfo = UserSession.getInstance().getUserInfo();

        JsonObject params = new JsonObject();
        params.addProperty("appguid", UserSession.getInstance().getAppKey());
        // logcontent carries the caller's text unchanged. The device fields are sent separately
        // rather than as one combined string as in registerDevice.
        params.addProperty("logcontent", ret);
        params.addProperty("appversion", ClipboardUtil.getVersionName(AppContext.getInstance()));
        params.addProperty("systemversion", Build.VERSION.RELEASE);
        params.addProperty("devicemodel", Build.MODEL);
        params.addProperty("manufacturer", Build.MANUFACTURER);

        params.addProperty("userid", userInfo.optString("userguid"));
        params.addProperty("loginid", userInfo.optString("loginid"));
        params.addProperty("displayname", userInfo.optString("displayname"));

        return api.uploadErrorLog(params.toString());
    }

    /**
     * @description 获取参数
     */
    public static Call<ResponseBody> getAppParams() {
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("appguid", UserSession.getInstance().getAppKey());

        return api.getAppParams(param.toString());
    }

    /**
     * @description 检查版本更新
     */
    public static Call<ResponseBody> checkUpdate() {
        // Sends appguid and platform to the update endpoint.
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("appguid", UserSession.getInstance().getAppKey());
        params.addProperty("platform",
                AppContext.getInstance().getString(ResManager.getStringInt("platform")));

        return api.update(params.toString());
    }

    /**
     * @description 添加常用设备
     */
    public static Call<ResponseBody> addReliableDevice(String userguid, String code) {
        AppService api = ApiServiceFactory.request(getBaseUrl(), AppService.class, new SecurityParam());
        if (api == null) {
            return null;
        }
        // Key casing differs from registerDevice: deviceId, deviceDetailInfo and deviceInfo are
        // camelCase. deviceDetailInfo and deviceInfo carry the same manufacturer-and-model string,
        // without the OS version.
        JsonObject param = new JsonObject();
        param.addProperty("code", code);
        param.addProperty("userguid", userguid);
        param.addProperty("appversion", ClipboardUtil.getVersionName(AppContext.getInstance()));// 版本号
        param.addProperty("deviceDetailInfo", Build.MANUFACTURER + " " + Build.MODEL);
        param.addProperty("appguid", UserSession.getInstance().getAppKey());
        param.addProperty("deviceId", ActivityUtil.getDeviceId(AppContext.getInstance()));
        param.addProperty("deviceInfo",
                Build.MANUFACTURER + " " + Build.MODEL);
        return api.addReliableDevice(param.toString());
    }
}
