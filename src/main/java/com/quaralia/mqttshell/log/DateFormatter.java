/*
 * Formats a date with a given SimpleDateFormat pattern, returning null for a null date.
 */
package com.quaralia.mqttshell.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期相关工具
 */

public class DateFormatter {

    public static String defaultPattern = "yyyy-MM-dd HH:mm:ss";

    public static String format2(Date date, String pattern){
        if(date!=null) {
            // A new formatter per call keeps callers from sharing SimpleDateFormat, which is not
            // thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(date);
        }else{
            return null;
        }
    }

}
