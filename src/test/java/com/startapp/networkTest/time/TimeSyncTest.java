/*
 * Tests the time sources. With NTP off, device time is used until a GPS fix, after which time runs
 * on from the fix, all in a fixed zone. NtpClient is tested against a loopback responder that
 * answers first as a server, then as a client.
 */
package com.startapp.networkTest.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.startapp.networkTest.SdkContext;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {

	private static final long FIX = 1700000000000L; // 2023-11-14T22:13:20Z

	@Test
	public void deviceTimeUntilAGpsFixThenTimeRunsOnFromTheFix() {
		// no NTP request leaves this machine
		SdkContext.getSettings().setNtpSyncEnabled(false);
		// The default zone is saved here and restored in finally, so later tests keep their zone.
		TimeZone zone = TimeZone.getDefault();
		// Kolkata has a fixed +5:30 offset with no daylight saving, so the expected text and the
		// 5.5 offset don't depend on the date.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			TimeInfo device = TimeSync.getTimeInfo();
			assertEquals(TimeSources.Device, device.TimeSource);
			assertFalse(device.IsSynced);
			assertTrue(Math.abs(System.currentTimeMillis() - device.TimestampMillis) < 5000);

			Location location = new Location("gps");
			location.setTime(FIX);
			SdkContext.getTimeSync().updateFromLocation(location);
			// This 1500 ms advance must show up in the GPS time and in MillisSinceLastSync below.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
			TimeInfo gps = TimeSync.getTimeInfo();
			assertEquals(TimeSources.GPS, gps.TimeSource);
			assertTrue(gps.IsSynced);
			assertEquals(FIX + 1500, gps.TimestampMillis);
			assertEquals(FIX + 1500, TimeSync.getCurrentTime());
			assertEquals(1500, gps.MillisSinceLastSync);
			assertTrue(Math.abs(System.currentTimeMillis() - FIX - 1500 - gps.DeviceDriftMillis) < 5000);
			// 22:13:20Z plus 5:30 and the 1.5 s gives 03:43:21.500 on the next day.
			assertEquals("2023-11-15 03:43:21.500", gps.TimestampTableau);
			assertEquals("2023-11-15T03:43:21.500+05:30", gps.TimestampDateTime);
			assertEquals(5.5f, gps.TimestampOffset, 0f);
			assertEquals(java.util.List.of(2023, 11, 15, 3, 43, 21, 500), java.util.List.of(gps.year,
					gps.month, gps.day, gps.hour, gps.minute, gps.second, gps.millisecond));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void ntpClientKeepsTheServersTimeAndRefusesANonServerAnswer() throws Exception {
		// Port 0 picks a free port on the loopback address.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// a loopback SNTP responder: first a server's answer (mode 4), then a client packet (mode 3)
			Thread responder = new Thread(() -> {
				try {
					for (int mode : new int[] { 4, 3 }) {
						DatagramPacket request = new DatagramPacket(new byte[48], 48);
						server.receive(request);
						// Only client packets (mode 3) get an answer.
						if ((request.getData()[0] & 0x7) != 3) {
							return;
						}
						// Unix seconds plus 2208988800 exceed 2^31, so the int is negative, but
						// putInt writes the same 32 bits that the client reads back unsigned.
						int seconds = (int) (FIX / 1000 + 2208988800L);
						// Byte 0 is version 4 with the given mode and byte 1 is stratum 1; the
						// fraction stays zero.
						byte[] reply = ByteBuffer.allocate(48).put((byte) (0x20 | mode)).put((byte) 1)
								.putInt(32, seconds).putInt(40, seconds).array();
						server.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
					}
				} catch (IOException e) {
				}
			});
			responder.start();
			NtpClient client = new NtpClient();
			String host = server.getLocalAddress().getHostAddress();
			assertTrue(client.requestTime(host, server.getLocalPort(), 2000));
			// The receive and transmit times match, so the client adds half the whole round trip
			// to FIX, well under a second on loopback.
			assertTrue(client.getNtpTime() >= FIX && client.getNtpTime() < FIX + 1000);
			// The second answer carries mode 3, which the client refuses.
			assertFalse(client.requestTime(host, server.getLocalPort(), 2000));
		}
	}
}
