/*
 * Copies JSON values into Intent extras, sets an Activity's OK result under fixed extra keys, and
 * clears WebView session cookies. The JSON helpers change the given Intent in place and return
 * that same Intent, so the return value only shows whether the copy ran.
 */
package com.quaralia.core.util.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果处理工具
 *
 */
public class ResultUtil {
    /**
     * 往intent对象中塞值，任一参数为空时返回null
     */
    public static Intent putJsonExtras(JSONObject inJson, Intent intent) throws JSONException {
        Intent lintent = intent;
        JSONObject jsonParam = inJson;
        // Returns null when either argument is null, so a null result tells missing input apart
        // from an empty object.
        if (jsonParam != null && lintent != null) {
            Iterator<String> it = jsonParam.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object obj = jsonParam.get(key);
                // Each value is stored with the extra type matching its boxed Java type, so
                // receivers must read it with the matching getter; for example, an Integer 5 is
                // read with getIntExtra, not getLongExtra.
                if (obj instanceof Boolean) {
                    lintent.putExtra(key, (boolean) obj);
                } else if (obj instanceof String) {
                    lintent.putExtra(key, obj.toString());
                } else if (obj instanceof Integer) {
                    lintent.putExtra(key, (int) obj);
                } else if (obj instanceof Double) {
                    lintent.putExtra(key, (double) obj);
                } else if (obj instanceof Float) {
                    lintent.putExtra(key, (float) obj);
                } else if (obj instanceof Byte) {
                    lintent.putExtra(key, (byte) obj);
                } else if (obj instanceof Short) {
                    lintent.putExtra(key, (short) obj);
                } else if (obj instanceof Long) {
                    lintent.putExtra(key, (long) obj);
                } else {
                    // Any other value, such as a nested object, an array or JSONObject.NULL, is
                    // stored as its toString text.
                    lintent.putExtra(key, obj.toString());
                }
            }
        } else {
            return null;
        }
        return lintent;
    }

    /**
     * 往intent对象中塞值，数组中每一项为JSONObject，任一参数为空时返回null
     */
    public static Intent putJsonArrayExtras(JSONArray array, Intent intent) throws JSONException {
        Intent lintent = intent;
        JSONArray jsonParams = array;
        if (jsonParams != null && lintent != null) {
            for (int i = 0; i < jsonParams.length(); i++) {
                // Every element must be a JSONObject or the cast throws; when two objects share a
                // key, the later value overwrites the earlier extra.
                JSONObject jsonParam = (JSONObject) jsonParams.get(i);
                putJsonExtras(jsonParam, lintent);
            }
        } else {
            return null;
        }
        return lintent;
    }

    /**
     * 设置回调参数
     * @param context activity 对象
     * @param resultData 回调数据
     */
    public static void setResultData(Activity context, String resultData) {
        Intent intent = new Intent();
        intent.putExtra("resultData", resultData);
        // The caller receives the string under "resultData" together with RESULT_OK.
        context.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 设置回调参数
     * @param context activity 对象
     * @param resultData 选中人员集合
     * @param selectedGroupList 已经选中的群组
     * @param selectedRoomList 已经选中得群
     */
    public static void setResultWithGroup(Activity context, String resultData, String selectedGroupList, String selectedRoomList) {
        Intent intent = new Intent();
        intent.putExtra("resultData", resultData);
        intent.putExtra("groupData", selectedGroupList);
        intent.putExtra("roomData", selectedRoomList);
        // Puts "groupData" and "roomData" alongside "resultData", all as strings, under RESULT_OK.
        context.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 清除H5Cookie
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // Below API 21, CookieSyncManager has to be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Only session cookies are removed; persistent cookies remain.
        cookieManager.removeSessionCookie();
    }
}
