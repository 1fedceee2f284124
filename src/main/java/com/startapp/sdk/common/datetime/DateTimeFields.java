/*
 * Plain mutable calendar fields with no zone stored, so they mean whatever zone their producer
 * used.
 */
package com.startapp.sdk.common.datetime;

/**
 * A time split into calendar fields (month 1-12).
 */
public class DateTimeFields {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int millisecond;
}
