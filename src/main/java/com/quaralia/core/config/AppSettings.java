/*
 * Holds the ConfigStore keys for app settings.
 */
package com.quaralia.core.config;

/**
 * 应用设置项在 ConfigStore 中的键
 */
public class AppSettings {

    /** 工作台显示的卡片及顺序（"id|order,"），编辑卡片页保存、工作台读取 */
    public static final String SORTED_CARD_KEY = "card_sorted";
    /**
     * Alias of SORTED_CARD_KEY, so both names read and write the same stored value.
     */
    public static final String KEY_CARD_ORDER = SORTED_CARD_KEY;

    /** 工作台不显示的卡片（"id|order,"） */
    public static final String ENABLED_CARD_KEY = "card_hidden";
    /**
     * Alias of ENABLED_CARD_KEY with the same value.
     */
    public static final String KEY_CARD_HIDDEN = ENABLED_CARD_KEY;

    /** 来电显示开关 "1"/"0" */
    public static String getComingCallKey() {
        return "comingcall";
    }

    /** 人脸登录开关 "1"/"0" */
    public static String getConfigKey() {
        return "facelogin";
    }
}
