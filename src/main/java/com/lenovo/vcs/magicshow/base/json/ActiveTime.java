/*
 * Models a daily time window as start and end hour and minute, with a default of 19:30 to 22:30.
 * The server's values arrive as the beginTime and endTime strings. convertServerFormatToClient
 * parses them as hour:minute into the integer fields, which keep their earlier values until it
 * succeeds. Static helpers check that a window is in range and ends after it starts, and turn its
 * start or end into epoch milliseconds on the current day.
 */
package com.lenovo.vcs.magicshow.base.json;

import android.text.TextUtils;

import com.lenovo.vcs.magicshow.common.utils.TimeUtil;
import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import java.util.Calendar;

public class ActiveTime extends AbstractJsonObject {
	public static final int DEFAULT_START_HOUR = 19;
	public static final int DEFAULT_START_MINUTE = 30;
	public static final int DEFAULT_END_HOUR = 22;
	public static final int DEFAULT_END_MINUTE = 30;

	private int startHour = DEFAULT_START_HOUR;
	private int startMinute = DEFAULT_START_MINUTE;
	private int endHour = DEFAULT_END_HOUR;
	private int endMinute = DEFAULT_END_MINUTE;
	
	/**
	 * Raw server strings; the hour and minute getters do not see them until
	 * convertServerFormatToClient copies them in.
	 */
	private String beginTime;
	private String endTime;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public ActiveTime(int startHour, int startMinute, int endHour, int endMinute) {
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public static boolean isValidActiveTime(ActiveTime model) {
		boolean result = false;
		if (model != null && TimeUtil.isValidHour(model.getStartHour())
				&& TimeUtil.isValidMinute(model.getStartMinute())
				&& TimeUtil.isValidHour(model.getEndHour())
				&& TimeUtil.isValidMinute(model.getEndMinute())) {
			// The end must be strictly later than the start on the same day. A window that crosses
			// midnight, such as 22:00 to 01:00, or one of zero length is rejected. Example: 19:30
			// to 19:31 passes, while 19:30 to 19:30 fails.
			if (model.getStartHour() < model.getEndHour() ||
					(model.getStartHour() == model.getEndHour() 
					&& model.getStartMinute() < model.getEndMinute())) {
				return true;
			}
		}
		// Reached for a null model, a field failing the TimeUtil checks, or an end not after the
		// start; result is never set to true.
		return result;
	}

	public static ActiveTime getDefaultActiveTime() {
		return new ActiveTime(DEFAULT_START_HOUR, DEFAULT_START_MINUTE, DEFAULT_END_HOUR, DEFAULT_END_MINUTE);
	}

	public static long getStartTimeInMilliseconds(ActiveTime model) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Keeps today's date in the default time zone and replaces hour, minute and second (0).
		// The millisecond field still comes from the current time, so the result is not on a whole
		// second.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), model.getStartHour(),
				model.getStartMinute(), 00);
		return calendar.getTimeInMillis();
	}

	public static long getEndTimeInMilliseconds(ActiveTime model) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Seconds are set to 59 so the end instant covers the whole end minute; for example, 22:30
		// gives today at 22:30:59.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), model.getEndHour(),
				model.getEndMinute(), 59);
		return calendar.getTimeInMillis();
	}
	
	public boolean convertServerFormatToClient() {
		// Both strings must be non-empty and contain a colon; otherwise the method returns false
		// and leaves the fields unchanged.
		if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime) || !beginTime.contains(":") || !endTime.contains(":")) {
			return false;
		}
		
		int[] start = getHourAndMinute(beginTime);
		int[] end = getHourAndMinute(endTime);
		// A piece that is not an integer comes back as -1 and is then judged by the TimeUtil
		// checks. All four fields are assigned together only after every check passes. Example:
		// "20:15" and "23:00" set 20, 15, 23 and 0.
		if (start != null && start.length > 1 && end != null && end.length > 1 &&  TimeUtil.isValidHour(start[0])  
				&& TimeUtil.isValidMinute(start[1]) && TimeUtil.isValidHour(end[0]) && TimeUtil.isValidMinute(end[1])) {
			startHour = start[0];
			startMinute = start[1];
			endHour = end[0];
			endMinute = end[1];
		} else {
			return false;
		}
		
		return true;
	}
	
	private int[] getHourAndMinute(String strTime) {
		int[] ret = new int[2];
		if (!TextUtils.isEmpty(strTime)) {
			// Only the first two pieces are read, so "20:15:30" yields 20 and 15. If the split
			// gives fewer than two pieces, as "20:" does, both entries stay 0.
			String[] arrayTime = strTime.split(":");
			if (arrayTime != null && arrayTime.length > 1){
				ret[0] = strToInt(arrayTime[0]);
				ret[1] = strToInt(arrayTime[1]);
			}
		}
		return ret;
	}

	private int strToInt(String str) {
		// Returns -1 for any text that Integer.parseInt rejects, such as " 20" with a leading
		// space or an empty piece.
		int ret = -1;
		try {
			ret = Integer.parseInt(str);
		} catch (NumberFormatException e) {

		}
		return ret;
	}
}
