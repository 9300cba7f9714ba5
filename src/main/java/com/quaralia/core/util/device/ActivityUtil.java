/*
 * Static helpers over Android system services for screen metrics, the status bar, the soft
 * keyboard, device identifiers, location, network, SIM subscriptions, calls and SMS. Most lookups
 * turn a missing value, a missing permission or a failure into an empty string, -1 or null instead
 * of throwing. The call and SMS methods start activities directly. The two SIM methods share
 * getSubscriptions, and closeKeyboard funnels into hideSoftInput.
 */
package com.quaralia.core.util.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 屏幕、键盘、设备、网络与通话工具
 */
public class ActivityUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        // The status bar height is a framework dimension looked up by name; getIdentifier yields 0
        // when it is absent, and the method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge both compare at or above
        // SCREENLAYOUT_SIZE_LARGE, so both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        // Focus is requested first so the view can receive the keyboard that showSoftInput asks
        // for.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token, so the keyboard can
        // be hidden for the whole window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null; the caller always gets a non-null string.
        return id == null ? "" : id;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /**
     * @return 本机号码，无权限或未知时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceNumber(Context context) {
        // Reading the line number needs a phone permission; a SecurityException and a null number
        // both become an empty string.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            // Interfaces are walked in enumeration order, and the first one with a non-empty
            // hardware address wins; if none has one, or enumeration throws, the result is an
            // empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A,0x1B
                    // give "0A:1B:", and the substring below cuts the trailing colon to give
                    // "0A:1B".
                    builder.append(String.format("%02X:", b));
                }
                return builder.substring(0, builder.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return 最近一次定位的地址，无定位时为空串
     */
    @SuppressLint("MissingPermission")
    public static String getLocationName(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Among all enabled providers, keeps the last known fix with the greatest timestamp;
            // providers with no fix are skipped.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location == null) {
                return "";
            }
            // Reverse-geocodes only the single best match, with a Chinese locale; a lookup failure
            // falls to the catch and yields an empty string.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
            // When geocoding gives no address line, the raw coordinates are returned as "lat,lng".
            return location.getLatitude() + "," + location.getLongitude();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 网络类型，-1为无网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not yet connected all map to
        // -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Otherwise the ConnectivityManager type constant of the active network is returned as is.
        return info.getType();
    }

    @SuppressLint("MissingPermission")
    private static List<SubscriptionInfo> getSubscriptions(Context context) {
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return manager == null ? null : manager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isDualSim(Context context) {
        List<SubscriptionInfo> list = getSubscriptions(context);
        // More than one active subscription counts as dual SIM; null from a missing permission
        // gives false.
        return list != null && list.size() > 1;
    }

    /**
     * @return 各SIM卡名称，未知时为null
     */
    public static String[] getSimNames(Context context) {
        List<SubscriptionInfo> list = getSubscriptions(context);
        if (list == null || list.isEmpty()) {
            return null;
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            CharSequence name = list.get(i).getDisplayName();
            // A subscription without a display name gets a 1-based placeholder, so an unnamed
            // second card becomes "SIM2".
            names[i] = name == null ? "SIM" + (i + 1) : name.toString();
        }
        return names;
    }

    /**
     * 拨打电话
     */
    @SuppressLint("MissingPermission")
    public static void send(Context context, String phone) {
        // ACTION_CALL places the call directly; NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用指定SIM卡拨打电话
     */
    @SuppressLint("MissingPermission")
    public static void sendBySim(Context context, int slot, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> accounts = telecom.getCallCapablePhoneAccounts();
            // The slot is an index into the call-capable accounts. An out-of-range slot, a null
            // list or a SecurityException leaves the extra unset, and the call is still started
            // without a chosen account.
            if (accounts != null && slot >= 0 && slot < accounts.size()) {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slot));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String phone) {
        sendSms(context, phone, "");
    }

    public static void sendSms(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        // "sms_body" pre-fills the message text; the overload without a body passes an empty
        // string.
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
