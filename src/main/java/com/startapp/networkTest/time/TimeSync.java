/*
 * Keeps a corrected wall-clock time by anchoring an NTP or GPS timestamp to the elapsed-realtime
 * clock at the moment it was taken and adding the time elapsed since. The NTP query runs in a
 * background AsyncTask, started at construction when settings allow it and again from the static
 * getters when the sync is missing or old, throttled by syncIfStale. GPS times arrive through
 * updateFromLocation. The static getters read the shared instance from SdkContext and prefer GPS
 * when its anchor is newer, then NTP, then the device clock.
 */
package com.startapp.networkTest.time;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.iab.omid.library.startapp.TimestampFormat;
import com.startapp.networkTest.SdkContext;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.threads.ExecutorProvider;
import com.startapp.sdk.common.datetime.DateTimeFields;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeSync {

	private boolean syncing = false;
	// The NTP fields and lastAttemptTime are written by the background task and read by any thread.
	private volatile boolean ntpSynced = false;
	private boolean gpsSynced = false;
	/**
	 * Stays -1 until an NTP sync succeeds, so any GPS anchor compares as newer.
	 */
	private volatile long ntpSyncElapsed = -1;
	private volatile long ntpTime = -1;
	private long gpsFixElapsed = -1;
	private long gpsTime = -1;
	/**
	 * Starts at zero, so the throttle holds back retries only within 30 seconds of boot or of a
	 * failed request.
	 */
	private volatile long lastAttemptTime;

	private NtpClient ntpClient = new NtpClient();

	public TimeSync() {
		if (SdkContext.getSettings().isNtpSyncEnabled()) {
			startSync();
		}
	}

	private void startSync() {
		// Below Honeycomb, execute() is used as is; from Honeycomb on, the task runs on the shared
		// executor from ExecutorProvider.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new NtpTask().execute();
		} else {
			new NtpTask().executeOnExecutor(ExecutorProvider.getInstance().getExecutor());
		}
	}

	private void syncIfStale() {
		// Starts a query only when sync is enabled, no query is in flight, and more than 30
		// seconds have passed since lastAttemptTime.
		if (SdkContext.getSettings().isNtpSyncEnabled() && !syncing && SystemClock.elapsedRealtime()
				- lastAttemptTime > 30000) {
			startSync();
		}
	}

	public static TimeInfo getTimeInfo() {
		TimeSync sync = SdkContext.getTimeSync();
		TimeInfo timeInfo = new TimeInfo();

		timeInfo.IsSynced = sync.ntpSynced || sync.gpsSynced;
		long time;
		// GPS is used only when its fix was anchored later than the last NTP sync.
		if (sync.gpsSynced && sync.gpsFixElapsed > sync.ntpSyncElapsed) {
			// E.g. an anchor of 1,000,000 taken at elapsed 5,000 and read at elapsed 8,000 gives
			// 1,003,000; the drift is the device clock minus this value.
			time = sync.gpsTime + SystemClock.elapsedRealtime()
					- sync.gpsFixElapsed;
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - time;
			timeInfo.MillisSinceLastSync = time - sync.gpsTime;
			timeInfo.TimeSource = TimeSources.GPS;
			// Even while GPS supplies the time, an NTP sync older than eight hours triggers a
			// refresh.
			if (SystemClock.elapsedRealtime() - sync.ntpSyncElapsed > TimeUnit.HOURS
					.toMillis(8)) {
				sync.syncIfStale();
			}
		} else if (sync.ntpSynced) {
			if (SystemClock.elapsedRealtime() - sync.ntpSyncElapsed > TimeUnit.HOURS
					.toMillis(8)) {
				sync.syncIfStale();
			}
			time = sync.ntpTime + SystemClock.elapsedRealtime()
					- sync.ntpSyncElapsed;
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - time;
			timeInfo.MillisSinceLastSync = time - sync.ntpTime;
			timeInfo.TimeSource = TimeSources.NTP;
		} else {
			sync.syncIfStale();
			time = System.currentTimeMillis();
			timeInfo.TimeSource = TimeSources.Device;
		}

		timeInfo.TimestampTableau = TimestampFormat.formatTableau(time);
		timeInfo.TimestampDateTime = TimestampFormat.formatDateTime(time);
		// getOffset returns milliseconds, converted to hours here, e.g. 19,800,000 ms gives 5.5.
		timeInfo.TimestampOffset = TimeZone.getDefault()
				.getOffset(time) / 1000.0f / 60.0f / 60.0f;
		timeInfo.TimestampMillis = time;
		DateTimeFields dateTime = TimestampFormat.toDateTimeFields(time);
		timeInfo.year = dateTime.year;
		timeInfo.month = dateTime.month;
		timeInfo.day = dateTime.day;
		timeInfo.hour = dateTime.hour;
		timeInfo.minute = dateTime.minute;
		timeInfo.second = dateTime.second;
		timeInfo.millisecond = dateTime.millisecond;
		return timeInfo;
	}

	public static long getCurrentTime() {
		TimeSync sync = SdkContext.getTimeSync();
		if (sync.gpsSynced && sync.gpsFixElapsed > sync.ntpSyncElapsed) {
			if (SystemClock.elapsedRealtime() - sync.ntpSyncElapsed > TimeUnit.HOURS
					.toMillis(8)) {
				sync.syncIfStale();
			}
			return sync.gpsTime + SystemClock.elapsedRealtime()
					- sync.gpsFixElapsed;
		}
		if (sync.ntpSynced) {
			if (SystemClock.elapsedRealtime() - sync.ntpSyncElapsed > TimeUnit.HOURS
					.toMillis(8)) {
				sync.syncIfStale();
			}
			return sync.ntpTime + SystemClock.elapsedRealtime()
					- sync.ntpSyncElapsed;
		}
		sync.syncIfStale();
		return System.currentTimeMillis();
	}

	public final void updateFromLocation(Location location) {
		// The fix's own timestamp is anchored to the elapsed clock at the time of this call, not
		// at the time of the fix.
		gpsTime = location.getTime();
		gpsFixElapsed = SystemClock.elapsedRealtime();
		gpsSynced = true;
	}

	final class NtpTask extends AsyncTask {
		@Override
		protected final void onPreExecute() {
			// AsyncTask runs onPreExecute and onPostExecute on the main thread, so syncing changes
			// there.
			syncing = true;
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			return querySntp();
		}

		@Override
		protected final void onPostExecute(Object o) {
			syncing = false;
		}

		private Void querySntp() {
			try {

				if (ntpClient
						.requestTime("0.de.pool.ntp.org")) {
					try {
						long ntpTime = ntpClient.getNtpTime();
						// accept only plausible timestamps
						if (ntpTime > 1458564533202L
								&& ntpTime < 3468524400000L) {
							ntpSyncElapsed = SystemClock.elapsedRealtime();
							TimeSync.this.ntpTime = ntpTime;
							ntpSynced = true;
						}
					} catch (Throwable e) {
					}
				} else {
					// Only a failed request stamps lastAttemptTime; a reply that fails the range
					// check does not.
					lastAttemptTime = SystemClock.elapsedRealtime();
				}
			} catch (Throwable e) {
			}
			return null;
		}

	}

}
