/*
 * Formats and parses dates with SimpleDateFormat, creating a new formatter on every call, and
 * builds Chinese relative-day labels and weekday names. formatRelativeDate gets today from
 * formatNow and then yesterday and the day before from previousDay, all as yyyy-MM-dd strings, and
 * compares the input's date part against them.
 */
package com.quaralia.core.util.misc;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** 带秒钟的12小时时间格式 */
	public static String dateTimeFormat12h = "yyyy-MM-dd hh:mm:ss";
	/** 带秒钟的24小时时间格式 */
	public static String dateTimeFormat24h = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 根据指定格式返回时间字符串，日期为空时返回空串
	 */
	public static String format3(Date date, String format) {
		// The English locale keeps month and day names the same whatever the device language; a
		// null date gives "".
		Locale locale = Locale.ENGLISH;
		String strDate = "";
		SimpleDateFormat simpleDateFormat;
		if (date != null) {
			simpleDateFormat = new SimpleDateFormat(format, locale);
			strDate = simpleDateFormat.format(date);
		}
		return strDate;
	}

	/**
	 * 返回当前时间字符串（"yyyy-MM-dd HH:mm:ss"）
	 */
	public static String formatNow() {
		return format3(new Date(), dateTimeFormat24h);
	}

	/**
	 * 将字符串按照指定格式转化为日期，解析失败时返回null。
	 */
	public static Date parse(String dateStr, String format) {

		// Uses the default locale, unlike format3; an unparseable string is logged and null is
		// returned.
		DateFormat dateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获取星期几(中文)
	 */
	public static String getWeekday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 matches
		// getWeekdayName, where 0 is Sunday.
		return getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * 获取今天的星期几(中文)
	 */
	public static String getTodayWeekday() {
		Calendar calendar = Calendar.getInstance();
		return getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * 日期的相对展示，今天展示-HH:mm，昨天展示-“昨天”，前天-”前天“
	 */
	public static String formatRelativeDate(String strTime) {
		if (TextUtils.isEmpty(strTime)) {
			return "";
		}
		// Expects "yyyy-MM-dd HH:mm:ss"-style input; a string with no space has an empty time
		// part, so a date-only value for today returns "".
		String[] aDate = strTime.split(" ");
		String strDate = aDate[0];
		String strHour;
		if (aDate.length > 1) {
			strHour = aDate[1];
		} else {
			strHour = "";
		}

		// Drops the seconds: "10:30:15" is cut at its last ":" and becomes "10:30", while "10:30"
		// is left as is.
		if (strHour.length() > 5) {
			strHour = strHour.substring(0, strHour.lastIndexOf(":"));
		}
		String strToday = DateUtil.formatNow().split(" ")[0];
		String strYesterday = previousDay(strToday);
		String strDayBeforeYesterday = previousDay(strYesterday);
		if (strDate.equals(strToday)) {
			return strHour;
		} else if (strYesterday.equals(strDate)) {
			return "昨天";
		} else if (strDayBeforeYesterday.equals(strDate)) {
			return "前天";
		} else {
			// Anything older than the day before yesterday, or in another format, is returned as
			// its raw date part.
			return strDate;
		}
	}

	/***
	 * 获取前一天日期（"yyyy-MM-dd"）
	 */
	public static String previousDay(String date) {
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDay = null;
		try {
			currentDay = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(currentDay);// 引入今天
		// Calendar is lenient, so day 0 rolls back to the last day of the previous month, and of
		// the previous year in January.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
		return sdf.format(calendar.getTime());
	}

	/***
	 * 工具方法，将数值型周改为中文
	 * @param day_of_week 0为周日，1到6为周一到周六
	 */
	public static String getWeekdayName(int day_of_week) {
		String weekday = "";
		// Values outside 0–6 match no case and give "".
		switch (day_of_week) {
			case 1:
				weekday = "星期一";
				break;
			case 2:
				weekday = "星期二";
				break;
			case 3:
				weekday = "星期三";
				break;
			case 4:
				weekday = "星期四";
				break;
			case 5:
				weekday = "星期五";
				break;
			case 6:
				weekday = "星期六";
				break;
			case 0:
				weekday = "星期日";
				break;
		}
		return weekday;
	}
}
