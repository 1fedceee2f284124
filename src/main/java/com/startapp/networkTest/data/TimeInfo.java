package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

/**
 * A point in time with the source it came from, as TimeSync gives it.
 */
public class TimeInfo {
	public TimeSources TimeSource;
	public boolean IsSynced;
	/** Device clock minus the synced time, in ms (positive: the device is ahead). */
	public long DeviceDriftMillis;
	public long MillisSinceLastSync;
	public String TimestampTableau;
	public String TimestampDateTime;
	/** The device zone's offset from UTC at that time, in hours. */
	public float TimestampOffset;
	public long TimestampMillis;
	public int year;
	/** 1-12 */
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int millisecond;
}
