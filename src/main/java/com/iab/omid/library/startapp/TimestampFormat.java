/*
 * Renders a Unix time in milliseconds three ways, all in the JVM's default time zone as read at
 * each call. The two text forms each use a fresh SimpleDateFormat per call, and the calendar
 * fields come from a Calendar. No state is shared, so changing the default zone between calls
 * changes every later result.
 */
package com.iab.omid.library.startapp;

import com.startapp.sdk.common.datetime.DateTimeFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting in the device's zone.
 */
public final class TimestampFormat {

	/**
	 * Timestamp text as Tableau reads it, e.g. "2026-12-15 08:30:05.123".
	 */
	public static String formatTableau(long millis) {
		// Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
	}

	/**
	 * ISO 8601 date-time text with the zone offset, e.g. "2026-12-15T08:30:05.123+01:00".
	 */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(millis));
	}

	public static DateTimeFields toDateTimeFields(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		DateTimeFields fields = new DateTimeFields();
		fields.year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so December (11) is stored as 12.
		fields.month = calendar.get(Calendar.MONTH) + 1;
		fields.day = calendar.get(Calendar.DAY_OF_MONTH);
		fields.hour = calendar.get(Calendar.HOUR_OF_DAY);
		fields.minute = calendar.get(Calendar.MINUTE);
		fields.second = calendar.get(Calendar.SECOND);
		fields.millisecond = calendar.get(Calendar.MILLISECOND);
		return fields;
	}
}
