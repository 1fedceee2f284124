/*
 * Static holder for library-wide state: a settings object made with the class and a TimeSync made
 * lazily, both shared by every caller.
 */
package com.startapp.networkTest;

import com.startapp.networkTest.time.TimeSync;

/**
 * The library's shared state: its settings and its one TimeSync.
 */
public class SdkContext {

	private static final Settings settings = new Settings();
	private static TimeSync timeSync;

	public static Settings getSettings() {
		return settings;
	}

	/**
	 * Made on first use, so NTP sync (when enabled) starts then.
	 */
	public static synchronized TimeSync getTimeSync() {
		// The class lock means concurrent first calls create only one instance.
		if (timeSync == null) {
			timeSync = new TimeSync();
		}
		return timeSync;
	}

	public static class Settings {
		/**
		 * volatile so a change made on one thread is seen by readers on others; on by default.
		 */
		private volatile boolean ntpSyncEnabled = true;

		public boolean isNtpSyncEnabled() {
			return ntpSyncEnabled;
		}

		public void setNtpSyncEnabled(boolean ntpSyncEnabled) {
			this.ntpSyncEnabled = ntpSyncEnabled;
		}
	}
}
