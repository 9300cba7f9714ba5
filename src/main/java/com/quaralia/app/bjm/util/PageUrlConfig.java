/*
 * Public static, non-final string fields whose values equal their own names, usable as
 * configuration keys.
 */
package com.quaralia.app.bjm.util;

public class PageUrlConfig {
    public static String scan_url = "scan_url";
    public static String about_url = "about_url";
    public static String xxwh_url = "xxwh_url";
    public static String secret_url = "secret_url";
}
