/*
 * Where a time value came from: the device clock, a GPS fix or an NTP server.
 */
package com.startapp.networkTest.enums;

public enum TimeSources {
	Device, GPS, NTP
}
