/*
 * Data holder that adds the time source, the sync state and several renderings of one instant to
 * the inherited calendar fields; it has no behaviour.
 */
package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;
import com.startapp.sdk.common.datetime.DateTimeFields;

/**
 * A point in time with the source it came from, as TimeSync gives it; the calendar fields
 * (year..millisecond) are in the device's zone.
 */
public class TimeInfo extends DateTimeFields {
	public TimeSources TimeSource;
	public boolean IsSynced;
	/** Device clock minus the synced time, in ms (positive: the device is ahead). */
	public long DeviceDriftMillis;
	/**
	 * In TimeSyncTest this is 1500 after the clock advanced 1500 ms past a GPS fix.
	 */
	public long MillisSinceLastSync;
	/**
	 * E.g. "2023-11-15 03:43:21.500", the formatTableau form.
	 */
	public String TimestampTableau;
	public String TimestampDateTime;
	/** The device zone's offset from UTC at that time, in hours. */
	public float TimestampOffset;
	public long TimestampMillis;
}
