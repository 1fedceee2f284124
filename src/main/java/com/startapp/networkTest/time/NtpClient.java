/*
 * Sends one SNTP client request per call over a new UDP socket and checks the answer. A valid
 * answer's time, corrected for network delay, is kept in ntpTime, which getNtpTime reads. A failed
 * call leaves the previous value, which is 0 before any success.
 */
package com.startapp.networkTest.time;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client (RFC 4330): asks a server for the time over UDP.
 */
public class NtpClient {

	private static final int NTP_PORT = 123;
	private static final int TIMEOUT_MS = 5000;
	private static final int PACKET_SIZE = 48;
	/** Seconds from the NTP era (1900) to the Unix epoch (1970). */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private long ntpTime;

	public boolean requestTime(String host) {
		return requestTime(host, NTP_PORT, TIMEOUT_MS);
	}

	/**
	 * Returns true and keeps the server's time when a valid answer comes within the timeout,
	 * false on any failure.
	 */
	public boolean requestTime(String host, int port, int timeoutMs) {
		// Try-with-resources closes the socket on every path, timeouts included.
		try (DatagramSocket socket = new DatagramSocket()) {
			// receive then throws after timeoutMs, which the catch turns into false.
			socket.setSoTimeout(timeoutMs);
			byte[] request = new byte[PACKET_SIZE];
			// LI 0, version 3, mode 3 (client)
			request[0] = 0x1b;
			// nanoTime is monotonic, so wall-clock changes during the request don't skew the round
			// trip.
			long sentNanos = System.nanoTime();
			socket.send(new DatagramPacket(request, PACKET_SIZE, InetAddress.getByName(host), port));
			DatagramPacket response = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
			socket.receive(response);
			long roundTrip = (System.nanoTime() - sentNanos) / 1000000;

			byte[] data = response.getData();
			int mode = data[0] & 0x7;
			int stratum = data[1] & 0xff;
			// Bytes 32 and 40 hold the server's receive and transmit timestamps.
			long received = readTimestamp(data, 32);
			long transmitted = readTimestamp(data, 40);
			// mode 4 is a server's answer, 5 a broadcast; stratum 0 is a refusal (kiss-o'-death)
			if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5) || stratum == 0
					|| transmitted == 0) {
				return false;
			}
			// half the time on the wire, without the time the server held the request
			long delay = Math.max(0, roundTrip - (transmitted - received));
			// E.g. a 100 ms round trip with the server holding the request 20 ms gives a delay of
			// 80, so 40 is added to the transmit time. The max with 0 stops ms rounding from
			// giving a negative delay.
			ntpTime = transmitted + delay / 2;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	/**
	 * An NTP timestamp (32-bit seconds since 1900, 32-bit fraction) as Unix ms; 0 for an empty one.
	 */
	private static long readTimestamp(byte[] data, int offset) {
		long seconds = readUnsigned32(data, offset);
		long fraction = readUnsigned32(data, offset + 4);
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// The fraction is in units of 2^-32 s, so 0x80000000 adds 500 ms.
		return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	private static long readUnsigned32(byte[] data, int offset) {
		// Masking with 0xffL stops sign extension of bytes of 0x80 and above.
		return ((data[offset] & 0xffL) << 24) | ((data[offset + 1] & 0xffL) << 16)
				| ((data[offset + 2] & 0xffL) << 8) | (data[offset + 3] & 0xffL);
	}
}
