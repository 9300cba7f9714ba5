/*
 * Gives pages access to device features under the bridge name "device": screen orientation,
 * identifiers, screen and network info, calls, SMS, sharing, keyboard, sounds, vibration, shake
 * detection, permissions and screenshot blocking. Most methods act on the activity taken from the
 * controller's page control and report success at once. sendTo and requestPermissions run on
 * worker threads, and closeInputKeyboard runs after a 200 ms delay. beep and vibrate never invoke
 * the callback, while shakeEnable invokes it on every shake. requestPermissions registers the
 * callback's port with WebloaderControl, so its result arrives later as the OnRequestPermissions
 * event.
 */
package com.quaralia.ejs.api;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.shake.OnShakeListener;
import com.quaralia.core.util.shake.ShakeManager;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ui.component.sim.SimChooser;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备（手机）属性读写Api 实现
 */
public class DeviceApi implements IBridgeImpl {
    public static String RegisterName = "device";

    /**
     * 设置屏幕的方向（横屏、竖屏）
     */
    public static void setOrientation(final EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        // Defaults to portrait. Values outside -1 to 14 are rejected before reaching the activity;
        // for example, 15 fails.
        int orientation = object.optInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (orientation < -1 || orientation > 14) {
            callback.applyFail("orientation值超出范围，请设置-1到14");
        } else {
            controller.getPageControl().getActivity().setRequestedOrientation(orientation);
            callback.applySuccess();
        }
    }

    /**
     * 设置是否显示缩放控件
     */
    public static void setZoomControl(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        String isShow = object.optString("isShow");
        // Zoom controls are shown only for the string "1"; any other value, including a missing
        // one, hides them.
        view.getSettings().setDisplayZoomControls("1".equals(isShow));
        callback.applySuccess();
    }

    /**
     * 获取deviceId
     */
    public static void getDeviceId(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", ActivityUtil.getDeviceId(controller.getPageControl().getActivity()));
        callback.applySuccess(map);
    }

    /**
     * 获取mac地址
     */
    public static void getMacAddress(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("macAddress", ActivityUtil.getMacAddress());
        callback.applySuccess(map);
    }

    /**
     * 获取屏幕信息
     */
    public static void getScreenInfo(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        Point p = ActivityUtil.getScreenSize(controller.getPageControl().getActivity());
        Map<String, Object> map = new HashMap<>();
        // Formatted as width*height, for example "1080*1920".
        map.put("pixel", p.x + "*" + p.y);
        callback.applySuccess(map);
    }

    /**
     * 获取设备相关信息
     */
    public static void getVendorInfo(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // Manufacturer and model joined by a space and prefixed with "android ", for example
        // "android <maker> <model>".
        String uaInfo = Build.MANUFACTURER + " " + Build.MODEL;
        map.put("uaInfo", "android " + uaInfo);
        Point p = ActivityUtil.getScreenSize(controller.getPageControl().getActivity());
        map.put("pixel", p.x + "*" + p.y);
        map.put("deviceId", ActivityUtil.getDeviceId(controller.getPageControl().getActivity()));
        map.put("netWorkType", ActivityUtil.getNetworkType(controller.getPageControl().getActivity()));
        callback.applySuccess(map);
    }

    /**
     * 打电话
     */
    public static void callPhone(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        String phoneNum = object.optString("phoneNum");
        // Success is reported once the number is handed to the SIM chooser, not when the call is
        // placed.
        SimChooser.chooseSimAndSend(controller.getPageControl().getActivity(), phoneNum);
        callback.applySuccess();
    }

    /**
     * 发短信
     */
    public static void sendMsg(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        String phoneNum = object.optString("phoneNum");
        String message = object.optString("message");
        ActivityUtil.sendSms(controller.getPageControl().getActivity(), phoneNum, message);
        callback.applySuccess();
    }

    /**
     * 分享到第三方应用
     */
    public static void sendTo(final EJSViewController controller, final WebView view, final JSONObject object, final Callback callback) {
        final String title = object.optString("title");
        final String url = object.optString("url");
        final String imgBase64 = object.optString("imgBase64");
        object.optString("imgURL");
        final String sdPath = object.optString("sdPath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The text is the title alone, or the title, a newline and the url when a url is
                // given.
                intent.putExtra(Intent.EXTRA_TEXT, title);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
                }
                intent.setType("text/plain");
                if (!TextUtils.isEmpty(imgBase64)) {
                    try {
                        //base64图片先保存为本地文件再分享
                        String imgPath = PathUtil.getStoragePath()
                                + DateUtil.format3(new Date(), "yyyy-MM-ddHH:mm:ss") + ".jpg";
                        FileUtil.base64ToFile(imgBase64, imgPath);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
                        intent.setType("image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An sdPath attachment replaces any stream set from base64 but does not change the
                // type, which stays text/plain unless the image step succeeded.
                if (!TextUtils.isEmpty(sdPath)) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sdPath)));
                }
                // The chooser is started from the worker thread, and success is sent after
                // startActivity returns.
                controller.getPageControl().getContext()
                        .startActivity(Intent.createChooser(intent, controller.getPageControl().getContext().getString(R.string.send)));
                callback.applySuccess();
            }
        }).start();
    }

    /**
     * 关闭输入法
     */
    public static void closeInputKeyboard(final EJSViewController controller, WebView view, JSONObject object, final Callback callback) {
        // The keyboard is closed after a 200 ms delay, and success is reported from inside the
        // delayed runnable.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.closeKeyboard(controller.getPageControl().getActivity());
                callback.applySuccess();
            }
        }, 200);
    }

    /**
     * 判断是否平板
     */
    public static void isTablet(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // The boolean is sent as 1 or 0.
        map.put("isTablet", ActivityUtil.isTablet(controller.getPageControl().getActivity()) ? 1 : 0);
        callback.applySuccess(map);
    }

    /**
     * 获取网络状态
     */
    public static void getNetWorkInfo(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("netWorkType", ActivityUtil.getNetworkType(controller.getPageControl().getActivity()));
        callback.applySuccess(map);
    }

    /**
     * 设备提示音
     */
    public static void beep(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        try {
            // Each call creates a new SoundPool on the system stream, and the sound plays only
            // once loading completes with status 0. Errors are only logged, and the page gets no
            // callback.
            SoundPool s = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
            s.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                }
            });
            // Always plays the bundled asset audio/NewMsg.mp3.
            AssetFileDescriptor afd = view.getContext().getAssets().openFd("audio/NewMsg.mp3");
            s.load(afd, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机震动
     */
    public static void vibrate(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        // Vibrates for 200 ms when no duration is given; no callback is invoked.
        long time = object.optLong("duration", 200);
        Vibrator vib = (Vibrator) controller.getPageControl().getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(time);
        }
    }

    /**
     * 监听摇晃操作事件
     */
    public static void shakeEnable(EJSViewController controller, WebView view, JSONObject object, final Callback callback) {
        // The shared manager is initialized, its listener is replaced with this callback, and it
        // is started. Each detected shake then sends success on the same callback until
        // shakeDisable.
        ShakeManager.getInstance().init(view.getContext());
        ShakeManager.getInstance().setListener(new OnShakeListener() {
            @Override
            public void onShake() {
                callback.applySuccess();
            }
        });
        ShakeManager.getInstance().start();
    }

    /**
     * 取消摇晃操作事件
     */
    public static void shakeDisable(EJSViewController controller, WebView view, JSONObject object, final Callback callback) {
        ShakeManager.getInstance().stop();
        callback.applySuccess();
    }

    /**
     * 判断权限是否授予
     */
    public static void checkPermissions(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        // A missing permissionsType reads as 0. An IllegalArgumentException from checkPermission
        // is turned into a failure carrying the exception text.
        int type = object.optInt("permissionsType");
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("permissionGranted", PermissionUtil.checkPermission(controller.getPageControl().getContext(), type) ? 1 : 0);
            callback.applySuccess(map);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.applyFail(e.toString());
        }
    }

    /**
     * 请求权限（结果通过OnRequestPermissions事件回调）
     */
    public static void requestPermissions(final EJSViewController controller, final WebView view, final JSONObject object, final Callback callback) {
        final int requestCode = object.optInt("permissionsType");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request code and the callback's port are stored before the request is
                    // made, so the later permission result can be sent back as the
                    // OnRequestPermissions event. Only an IllegalArgumentException produces an
                    // immediate failure.
                    controller.getWebloaderControl().setPermissionRequestCode(requestCode);
                    controller.getWebloaderControl().putPageResult("OnRequestPermissions", callback.getPort());
                    PermissionUtil.requestPermission(controller.getPageControl().getActivity(), requestCode, WebloaderControl.REQUEST_PERMISSION);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    callback.applyFail(e.toString());
                }
            }
        }).start();
    }

    /**
     * 进入系统所有权限的页面
     */
    public static void goAppSetting(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        PermissionUtil.openAppSettings(controller.getPageControl().getActivity());
        callback.applySuccess();
    }

    /**
     * 设置是否允许截屏
     */
    public static void isEnableShot(EJSViewController controller, WebView view, JSONObject object, Callback callback) {
        // FLAG_SECURE is added unless the value is exactly "1", so a missing value blocks
        // screenshots.
        if (!TextUtils.equals(object.optString("isEnableShot"), "1")) {
            controller.getPageControl().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            controller.getPageControl().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        callback.applySuccess();
    }
}
