/*
 * Static helpers that parse and format date strings with a fresh SimpleDateFormat on each call, in
 * the device's default time zone. Most swallow parse failures and return a fallback, either 0 or
 * the unchanged input. getEndTime and isDate2Bigger then fail with a NullPointerException, and
 * getTime passes ParseException to its caller.
 */
package com.renbevel.erp.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	public static long getCurTimeLong(){
		long curTime=System.currentTimeMillis();
		return curTime;
	}
	
	//默认单位是秒
	public static  String getCurTimeLong(String time){
		// Treats time as seconds, so "30" yields the current epoch milliseconds plus 30000, as a
		// decimal string.
		String curTime=System.currentTimeMillis()+Integer.valueOf(time)*1000+"";
		return curTime;
	}
	

	public static long getTimeDay(String ss, String tt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long subDay = 0;
		try {
			Date d1 = format.parse(ss);
			Date d2 = format.parse(tt);
			long subTime = d1.getTime() - d2.getTime();
			// Whole days between two day-only dates, truncated; the value is positive when ss is
			// later and 0 if either fails to parse.
			subDay = subTime / (1000 * 60 * 60 * 24);
		} catch (Exception e) {
		}
		return subDay;
	}

	public static long getTimeHour(String ss, String tt, int hours) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long subHour = 0;
		try {
			Date d1 = format.parse(ss);
			Date d2 = format.parse(tt);
			long subTime = d1.getTime() - d2.getTime();
			long day = subTime / (1000 * 60 * 60 * 24);
			// Each whole day counts as the given hours instead of 24, plus the leftover hours, so
			// a gap of 2 days 5 hours with hours 8 gives 5 + 16 = 21.
			subHour = (subTime - (1000 * 60 * 60 * 24) * day) / (1000 * 60 * 60)
					+ day * hours;
		} catch (Exception e) {
		}
		return subHour;

	}

	public static String getMonthDay(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		try {
			Date nowtDate = sdf.parse(date);
			// Drops leading zeros from month and day, so 03 and 05 become 3 and 5; on failure the
			// input is returned as given.
			date = format.format(nowtDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getMonthDay2(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date nowtDate = sdf.parse(date);
			// The reverse step, padding month and day to two digits.
			date = format.format(nowtDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getEndTime(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = null;
		try {
			nowDate = sdf.parse(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// date2 is a day count, and a non-numeric value throws NumberFormatException.
		int int1 = Integer.valueOf(date2).intValue();
		Date date = addDate(nowDate, int1);
		String str = sdf.format(date);
		return str;
	}

	/**
	 * Adds fixed 24-hour blocks, so across a daylight-saving change the result can land an hour
	 * off midnight.
	 */
	public static Date addDate(Date date, long day) {
		long time = date.getTime(); // 得到指定日期的毫秒数
		day = day * 24 * 60 * 60 * 1000; // 要加上的天数转换成毫秒数
		time += day; // 相加得到新的毫秒数
		return new Date(time); // 将毫秒数转换成日期
	}

	public static String getYMD() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 0);
		String date = sdf.format(calendar.getTime());
		return date;
	}

	public static String dateToWeek(String date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(simpleDateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the array order; if
		// parsing fails, the calendar keeps the current time and today's weekday is returned.
		int week_index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return weeks[week_index];
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(String str) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = format.parse(str);
		SimpleDateFormat formatTime = new SimpleDateFormat("MM-dd HH:mm");
		String show = formatTime.format(date);
		return show;
	}

	public static boolean isDate2Bigger(String str1, String str2) {
		boolean isBigger = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1 = null;
		Date dt2 = null;
		try {
			dt1 = sdf.parse(str1);
			dt2 = sdf.parse(str2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// True when str1 is on or before str2, including when both are the same day.
		if (dt1.getTime() <= dt2.getTime()
				&& dt1.getTime() <= dt2.getTime()) {
			isBigger = true;
		} else {
			isBigger = false;
		}
		return isBigger;
	}

}
