/*
 * Groups runtime permissions into fixed arrays with request codes, and maps the numeric types 1–7
 * used by web pages onto those arrays. checkPermission, requestPermission and shouldShowRationale
 * all go through getPermissions, so an unknown type throws IllegalArgumentException out of each of
 * them. The array-based methods take permission groups directly.
 */
package com.quaralia.core.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限分组、请求码与申请
 */
public class PermissionUtil {

    public static final String[] PERMISSIONS_MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_SMS = {Manifest.permission.SEND_SMS};
    public static final String[] PERMISSIONS_PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    public static final String[] PERMISSIONS_CONTACTS = {Manifest.permission.READ_CONTACTS};
    public static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PERMISSION_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final int REQUEST_MICROPHONE = 1001;
    public static final int REQUEST_CAMERA = 1002;
    public static final int REQUEST_SMS = 1003;
    public static final int REQUEST_PHONE = 1004;
    public static final int REQUEST_CONTACTS = 1005;
    public static final int REQUEST_LOCATION = 1006;
    public static final int REQUEST_CAMERA_MICROPHONE = 1007;
    public static final int REQUEST_CODE_PERMISSION = 1008;
    public static final int REQUEST_PERMISSION_CODE = 1009;

    /**
     * 网页按类型申请权限：1相机 2定位 3麦克风 4电话 5短信 6通讯录 7存储
     */
    private static String[] getPermissions(int type) {
        switch (type) {
            case 1:
                return PERMISSIONS_CAMERA;
            case 2:
                return PERMISSIONS_LOCATION;
            case 3:
                return PERMISSIONS_MICROPHONE;
            case 4:
                return PERMISSIONS_PHONE;
            case 5:
                return PERMISSIONS_SMS;
            case 6:
                return PERMISSIONS_CONTACTS;
            case 7:
                return PERMISSION_STORAGE;
            default:
                // Types outside 1–7 throw before any permission check or request happens.
                throw new IllegalArgumentException("permissionsType " + type + " 不支持");
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Every permission in the group must be granted: one denial returns false, and an empty
        // array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, int type) {
        return hasPermissions(context, getPermissions(type));
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // Only an Activity can request permissions here; with any other context the call does
        // nothing, so no result callback follows.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    public static void requestPermission(Activity activity, int type, int requestCode) {
        // Results come back to the activity's permission result callback with the given
        // requestCode.
        ActivityCompat.requestPermissions(activity, getPermissions(type), requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, int type) {
        // Returns true as soon as one permission in the group should show a rationale; the
        // location group needs only one of its two.
        for (String permission : getPermissions(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开应用设置页
     */
    public static void openAppSettings(Context context) {
        // NEW_TASK lets a non-Activity context open the app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
