/*
 * Tests ICMP echo building and pinging: the checksum of a hand-built packet, answered loopback
 * pings, unanswered pings and stopping early. The ping helper collects each reported round trip
 * and relies on ping() returning only when the run is over.
 */
package com.startapp.networkTest.ping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IcmpPingerTest {

	@Test
	public void echoRequestCarriesTheInternetChecksum() {
		// odd payload length (padded with zero) and a sum that carries past 16 bits
		ByteBuffer packet = new PacketBuilder((byte) 8).buildEchoRequest((short) 5, (short) 0x7777,
				new byte[] { (byte) 0xff, (byte) 0xff, 3 });
		byte[] bytes = new byte[packet.remaining()];
		packet.get(bytes);
		// The words 0x0800, 0x7777, 0x0005, 0xffff and the padded 0x0300 sum to 0x1827b, which
		// folds to 0x827c and complements to 0x7d83.
		assertArrayEquals(new byte[] { 8, 0, 0x7d, (byte) 0x83, 0x77, 0x77, 0, 5, (byte) 0xff, (byte) 0xff, 3 },
				bytes);
	}

	@Test
	public void loopbackPingsAreAnswered() {
		List<Long> rtts = ping(new IcmpPinger(InetAddress.getLoopbackAddress(), 3, 100, 500, 56));
		assertEquals(3, rtts.size());
		for (long rtt : rtts) {
			assertTrue(rtt >= 0);
		}
	}

	@Test
	public void unansweredPingsReportMinusOneAfterTheTimeout() throws Exception {
		// TEST-NET-1 (RFC 5737): not this machine, so the device stand-in answers nothing
		InetAddress elsewhere = InetAddress.getByAddress(new byte[] { (byte) 192, 0, 2, 1 });
		assertEquals(List.of(-1L, -1L, -1L), ping(new IcmpPinger(elsewhere, 3, 100, 500, 56)));
	}

	@Test
	public void stopEndsALongRunEarly() throws Exception {
		// A 100-ping run is stopped from another thread after 300 ms, so fewer results come back.
		IcmpPinger pinger = new IcmpPinger(InetAddress.getLoopbackAddress(), 100, 100, 500, 56);
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			pinger.stop();
		}).start();
		assertTrue(ping(pinger).size() < 100);
	}

	private static List<Long> ping(IcmpPinger pinger) {
		// Synchronized so that adds from other threads and the test's reads don't race.
		List<Long> rtts = Collections.synchronizedList(new ArrayList<>());
		pinger.setListener((relativeTs, rtt) -> rtts.add(rtt));
		pinger.ping();
		return rtts;
	}
}
