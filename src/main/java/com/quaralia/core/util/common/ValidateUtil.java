/*
 * Checks strings against fixed regular expressions. Every check returns false for null or empty
 * text before it matches, and each pattern must match the whole string.
 */
package com.quaralia.core.util.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 常用格式校验
 */
public class ValidateUtil {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Allows an optional area code (0 plus 2–3 digits, with an optional hyphen), then a 7–8 digit
     * number, then an optional hyphenated extension of 1–6 digits; for example, "010-12345678-123"
     * matches.
     */
    private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    public static boolean isMobile(String text) {
        return !TextUtils.isEmpty(text) && MOBILE.matcher(text).matches();
    }

    public static boolean isTelephone(String text) {
        return !TextUtils.isEmpty(text) && TELEPHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    public static boolean isNumber(String text) {
        return !TextUtils.isEmpty(text) && NUMBER.matcher(text).matches();
    }
}
