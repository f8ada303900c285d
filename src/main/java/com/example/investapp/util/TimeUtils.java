/*
 * Formats a date against the device's current time and zone, comparing calendar year and day of
 * year.
 */
package com.example.investapp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * Short time text for the conversation list: "HH:mm" today, "昨天" yesterday, "MM-dd" earlier this
	 * year, "yyyy-MM-dd" before that.
	 */
	public static String getDate(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (sameDay(now, then)) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		Calendar yesterday = Calendar.getInstance();
		// Calendar rolls back across the year, so on 1 January yesterday is 31 December of the
		// year before and still matches.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(yesterday, then)) {
			return "昨天";
		}
		// Future dates pass through the same checks, e.g. tomorrow in the same year gives MM-dd.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
