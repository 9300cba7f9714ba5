/*
 * Reads and writes the log viewer's settings in one private SharedPreferences file. Level, format
 * and buffer have getters with defaults of "V", "time" and "main", and the search keyword defaults
 * to empty and can also be saved.
 */
package com.quaralia.testtool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日志查看的设置：级别、格式、缓冲区、搜索关键字
 */
public class LogPrefUtil {

    private static final String PREFS_NAME = "EpointTestToolLog";
    private static final String KEY_LEVEL = "log_level";
    private static final String KEY_FORMAT = "log_format";
    private static final String KEY_BUFFER = "log_buffer";
    private static final String KEY_SEARCH = "log_search_keyword";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * logcat级别，V/D/I/W/E/F
     */
    public static String getLevel(Context context) {
        // The default "V" is the lowest level, so nothing is filtered by level.
        return prefs(context).getString(KEY_LEVEL, "V");
    }

    /**
     * logcat -v 的格式
     */
    public static String getFormat(Context context) {
        return prefs(context).getString(KEY_FORMAT, "time");
    }

    /**
     * logcat -b 的缓冲区
     */
    public static String getBuffer(Context context) {
        return prefs(context).getString(KEY_BUFFER, "main");
    }

    public static String getSearchKeyword(Context context) {
        return prefs(context).getString(KEY_SEARCH, "");
    }

    public static void saveSearchKeyword(Context context, String keyword) {
        // apply writes to disk in the background, but later reads in the same process see the new
        // value at once.
        prefs(context).edit().putString(KEY_SEARCH, keyword).apply();
    }
}
