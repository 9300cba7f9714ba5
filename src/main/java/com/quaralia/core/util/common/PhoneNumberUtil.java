/*
 * Checks phone number strings.
 */
package com.quaralia.core.util.common;

import android.text.TextUtils;

/**
 * 电话号码工具
 */
public class PhoneNumberUtil {

    /**
     * 是否为有效的电话号码：可带一个前导“+”，其余为数字（允许空格和“-”分隔）
     */
    public static boolean isValidNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String digits = number.replace(" ", "").replace("-", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        // For example, "+86 138-0000" reduces to "861380000" and is valid, "+" alone becomes empty
        // and fails, and "++1" keeps a "+" and fails.
        return digits.length() > 0 && TextUtils.isDigitsOnly(digits);
    }
}
