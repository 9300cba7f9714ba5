/*
 * Wraps ConfigDatabase in static calls for reading and writing string settings.
 */
package com.quaralia.core.config;

import com.quaralia.core.storage.ConfigDatabase;

/**
 * 持久化配置，读取不存在的配置返回空串
 */
public class ConfigStore {

    /** 崩溃日志，下次启动时上传 */
    public static final String KEY_ERROR_LOG = "key_errorLog";

    public static String getConfigValue(String key) {
        String value = ConfigDatabase.getInstance().get(key);
        return value == null ? "" : value;
    }

    public static void setConfigValue(String key, String value) {
        // A null value is stored as an empty string, so a read cannot tell a key set to null or ""
        // from a missing one.
        ConfigDatabase.getInstance().put(key, value == null ? "" : value);
    }

    public static void removeConfigValue(String key) {
        ConfigDatabase.getInstance().remove(key);
    }

    public static String getPendingErrorLog() {
        return getConfigValue(KEY_ERROR_LOG);
    }

    public static void clearPendingErrorLog() {
        // Deleting the row makes later reads of the log return an empty string.
        removeConfigValue(KEY_ERROR_LOG);
    }
}
