/*
 * Callback through which a pinger reports each ping's result.
 */
package com.startapp.networkTest.ping;

public interface PingListener {

	/**
	 * One result per ping: ms since the run started, and the round trip in ms (-1 for a ping
	 * that could not be sent or got no reply).
	 */
	void onPingResult(long relativeTs, long rtt);
}
