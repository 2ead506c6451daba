package com.zendevo.foscamnvr.util;

import com.zendevo.foscamnvr.common.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversions, all in the phone's default time zone (the one record times are
 * shown in). Dates are "yyyy-MM-dd", date-times "yyyy-MM-dd HH:mm:ss", times of day "HH:mm".
 */
public class DateAndTimeUtils {

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	/** "yyyy-MM-dd HH:mm:ss" to epoch ms; 0 when it cannot be parsed. */
	public static long getDateTimeMill(String dateTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Epoch seconds as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTime(long sec) {
		return format("yyyy-MM-dd HH:mm:ss", sec * 1000);
	}

	/** Epoch ms as "HH:mm:ss.SSS" (log text). */
	public static String getDateTimeHHMMssSS(long millis) {
		return format("HH:mm:ss.SSS", millis);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getTodayDate() {
		return getRecodeCurrentDate(System.currentTimeMillis());
	}

	/** Epoch ms as "yyyy-MM-dd". */
	public static String getRecodeCurrentDate(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** Now as "yyyyMMddHHmmss" (file name). */
	public static String getCurrDateTime() {
		return format("yyyyMMddHHmmss", System.currentTimeMillis());
	}

	/** Epoch seconds as "HH:mm"; "" for a negative value. */
	public static String stringForTime(long sec) {
		return sec < 0 ? "" : format("HH:mm", sec * 1000);
	}

	/** Epoch seconds as "HH:mm:ss". */
	public static String stringForTimeSecond(long sec) {
		return format("HH:mm:ss", sec * 1000);
	}

	/** Seconds of the day as "HH:mm". */
	public static String secForTime(long secOfDay) {
		return String.format(Locale.US, "%02d:%02d", secOfDay / 3600, (secOfDay % 3600) / 60);
	}

	/** "HH:mm" (or "HH:mm:ss") to seconds of the day; 0 when it cannot be parsed. */
	public static long timeToSecond(String time) {
		try {
			String[] p = time.split(":");
			long s = Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60;
			return p.length > 2 ? s + Long.parseLong(p[2]) : s;
		} catch (Exception e) {
			return 0;
		}
	}

	/** "HH:mm" on the searched date (today when none) to epoch seconds. */
	public static long dateToSecond(String time) {
		String date = null;
		if (Global.currentNVRInfo != null) {
			date = Global.currentNVRInfo.mSearchRecord.search_record_date;
		}
		if (date == null) {
			date = getTodayDate();
		}
		// Read as a wall-clock time of that date, so days with a clock change come out right.
		return getDateTimeMill(date + " " + time + ":00") / 1000;
	}
}
