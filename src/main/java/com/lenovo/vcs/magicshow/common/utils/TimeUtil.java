/*
 * Validates hour and minute ranges and tests whether two epoch-millisecond times fall on the same
 * local calendar day.
 */
package com.lenovo.vcs.magicshow.common.utils;

import java.util.Calendar;

public class TimeUtil {

	/** 0..23 */
	public static boolean isValidHour(int hour) {
		return hour >= 0 && hour <= 23;
	}

	/** 0..59 */
	public static boolean isValidMinute(int minute) {
		return minute >= 0 && minute <= 59;
	}

	/**
	 * Whether both times fall on the same calendar day in the default time zone.
	 */
	public static boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		// The year must match too: 1 January of any two years both have DAY_OF_YEAR 1.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
