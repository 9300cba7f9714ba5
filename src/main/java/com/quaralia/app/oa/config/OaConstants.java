/*
 * Holds the OA module's string keys, two string suffixes, two integer request codes and a list of
 * permission names, all as public static fields read by other classes.
 */
package com.quaralia.app.oa.config;

public class OaConstants {
    /**
     * None of these fields is final, so any class can reassign them at run time and every later
     * reader sees the new value.
     */
    public static String complexPasswordKey = "complexpassword";
    public static String debugPanelKey = "ejs_isDebugPanel";
    public static String androidEnterKey = "androidenter";
    public static String pageUrlKey = "pageUrl";
    public static String urlKey = "url";
    public static String lastAppConfigKey = "lastAppConfig";
    public static String lastPushRegisterKey = "lastPushRegister";
    public static String lastAppConfigKeysKey = "lastAppConfigKeys";
    public static String isStaticKey = "isStatic";
    public static String lastStaticKey = "LastStatic";
    public static String classicKey = "classic";
    public static String needStaticCardKey = "need_staticcard";
    public static String pushTokenHwKey = "pushTokenHw";
    /**
     * Both suffixes begin with a semicolon, so appending one to another string yields a
     * semicolon-separated value.
     */
    public static String androidSuffix = ";android";
    public static String huaweiSuffix = ";huawei";
    public static String lastUserInfoTimeKey = "lastGetUserInfoTime";

    /**
     * The two request codes differ, so a result handler can tell the two kinds of request apart by
     * code alone.
     */
    public static int defaultRequestCode = 0x63;
    public static int permissionRequestCode = 0x2711;

    /**
     * Nine permission names; the first two are launcher permissions outside the android.permission
     * namespace.
     */
    public static String[] requiredPermissions = {
            "com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher.permission.WRITE_SETTINGS",
            "android.permission.WRITE_SETTINGS",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
}
