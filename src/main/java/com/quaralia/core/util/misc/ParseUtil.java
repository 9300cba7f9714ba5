/*
 * String helpers that cut text between two markers, compare dotted version strings segment by
 * segment, and convert boxed numbers, booleans or numeric strings to int with a fallback. Errors
 * are swallowed and replaced by "" or by the default.
 */
package com.quaralia.core.util.misc;

/**
 * 字符串解析
 *
 */
public class ParseUtil {
    /**
     * 截取字符串指定头尾之间内容，失败时返回空串
     */
    public static String substringBetween(String str, String start, String end) {
        try {
            String result = "";
            // Example: with str "a[b]c", start "[" and end "]", s = 1 + 1 = 2, e = 3 and the
            // result is "b".
            int s = str.indexOf(start);
            if (s < 0) {
                return "";
            }
            s += start.length();
            // The search for end starts after start, so the first end after it is used; if there
            // is none, e is -1, substring throws and the catch returns "".
            int e = str.indexOf(end, s);
            result = str.substring(s, e);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 按数字逐段比较版本号
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Each segment keeps only its leading digits: "2rc1" becomes "2", and "beta" becomes
            // "", which counts as 0.
            String sa = i < pa.length ? pa[i].replaceAll("\\D.*", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D.*", "") : "";
            // Missing segments also count as 0, so "1.0" equals "1", and "1.10" beats "1.9"
            // because 10 > 9.
            int na = sa.isEmpty() ? 0 : Integer.parseInt(sa);
            int nb = sb.isEmpty() ? 0 : Integer.parseInt(sb);
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    /**
     *  转 int
     */
    public static int toInt(Object orgString) {
        return toIntWithDefault(orgString, 0);
    }

    /**
     * 带默认值转int
     */
    public static int toIntWithDefault(Object orgString, int defaultValue) {
        int resultInt = defaultValue;

        if (orgString == null) {
            return resultInt;
        }

        try {
            if (orgString instanceof Integer) {
                return (int) orgString;
            } else if (orgString instanceof Double) {
                // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
                return (int) (double) orgString;
            } else if (orgString instanceof String) {
                // A non-numeric or decimal string throws, and the catch falls back to the default.
                return Integer.parseInt((String) orgString);
            } else if (orgString instanceof Long) {
                // long 类型数据溢出
                if ((long) orgString > Integer.MAX_VALUE) {
                    return resultInt;
                }
                // Values below Integer.MIN_VALUE pass the check above but make parseInt throw, so
                // they also end as the default.
                return Integer.parseInt(orgString + "");
            } else if (orgString instanceof Float) {
                return (int) (float) orgString;
            } else if (orgString instanceof Boolean) {
                return (boolean) orgString ? 1 : 0;
            } else if (orgString instanceof Short){
                return (short) orgString;
            }
        } catch (Exception e) {
        }

        // Types not listed above, such as Byte or BigDecimal, also reach this line and return the
        // default.
        return resultInt;
    }
}
