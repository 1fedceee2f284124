/*
 * Sends a run of ICMP echo requests to one address over a datagram ICMP socket and reports each
 * round trip to a PingListener. ping() blocks the caller: it opens the socket, starts a
 * ReceiverThread that polls for replies, sends count requests spaced by interval milliseconds,
 * then waits for the receiver and closes the socket. Requests and replies are paired by the hash
 * of their payload bytes in sentTimes. Unless stop() ends the run early, the listener receives
 * exactly count results, each a round trip in milliseconds or -1.
 */
package com.startapp.networkTest.ping;

import android.os.Build;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IcmpPinger {

	/**
	 * Falls back to 1 if the platform reports POLLIN as zero, so the equality test on revents
	 * still has a bit to match.
	 */
	final private static short pollInEvent = (short) (OsConstants.POLLIN == 0 ? 1 : OsConstants.POLLIN);
	private PingListener listener;
	private InetAddress address;
	private int pollTimeout;
	private int count;
	private int payloadSize;
	// Written by the sending loop and read by the receiver thread at the same time.
	private Map<Integer, Long> sentTimes;
	private int packetSize;
	private PacketBuilder packetBuilder;
	private short sequence = 1;
	private short identifier = 0x7777;
	private boolean stopped = false;
	private boolean running = false;
	// Counted by both threads, so each increment holds the pinger's lock.
	private volatile int failureCount;
	private long startTime;
	private int interval;

	public IcmpPinger(InetAddress address, int count, int interval, int timeout,
			int packetSize) {
		this.address = address;
		this.pollTimeout = timeout;
		this.count = count;
		this.interval = interval;
		// The echo request type is 8 for ICMPv4 and 128 for ICMPv6, and 128 is written as -128 to
		// fit a byte.
		int type = address instanceof Inet6Address ? -128 : 8;
		packetBuilder = new PacketBuilder((byte) type);
		this.payloadSize = packetSize;
		// An 8-byte ICMP header precedes the payload, so a 56-byte payload gives 64-byte packets,
		// which is also the receive buffer size.
		this.packetSize = 8 + payloadSize;
		sentTimes = new ConcurrentHashMap<Integer, Long>();
	}

	public final void setListener(PingListener listener) {
		this.listener = listener;
	}

	public final void ping() {
		stopped = false;
		int domain;
		int protocol;
		if (address instanceof Inet6Address) {
			domain = OsConstants.AF_INET6;
			protocol = OsConstants.IPPROTO_ICMPV6;
		} else {
			domain = OsConstants.AF_INET;
			protocol = OsConstants.IPPROTO_ICMP;
		}
		// Set here as well so failures reported when the socket cannot be opened still get a
		// relative timestamp.
		startTime = SystemClock.elapsedRealtime();
		try {
			final FileDescriptor socket = Os.socket(domain,
					OsConstants.SOCK_DGRAM, protocol);
			if (socket.valid()) {
				try {
					// Setting the TOS byte is best effort: on API 26 and up the call is made
					// directly, below that through reflection, and any failure there is ignored.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Os.setsockoptInt(socket, OsConstants.IPPROTO_IP,
								OsConstants.IP_TOS, 0x10);
					} else {
						try {
							final Method setsockopt = Os.class.getMethod(
									"setsockoptInt", FileDescriptor.class,
									int.class, int.class, int.class);

							setsockopt.invoke(null, socket,
									OsConstants.IPPROTO_IP, OsConstants.IP_TOS,
									0x10);
						} catch (Throwable e) {
							//continue anyway
						}
					}
					final StructPollfd pollfd = new StructPollfd();
					pollfd.fd = socket;
					pollfd.events = pollInEvent;
					final StructPollfd[] pollFds = { pollfd };
					// The receiver starts before the first send so that an early reply is not
					// missed.
					ReceiverThread receiverThread = new ReceiverThread(pollFds);
					running = true;
					startTime = SystemClock.elapsedRealtime();
					receiverThread.start();

					for (int i = 0; i < count; i++) {
						if (stopped) {
							break;
						}
						byte[] data = PacketBuilder.createPayload(payloadSize);
						ByteBuffer buf = packetBuilder.buildEchoRequest(sequence++,
								identifier, data);
						try {
							// The send time is stored before sendto, so a reply cannot arrive
							// before its entry exists.
							int hash = Arrays.hashCode(data);
							long now = SystemClock.elapsedRealtime();
							sentTimes.put(hash, now);
							final int ret = Os.sendto(socket, buf, 0, address,
									7);
							if (ret < 0) {
								break;
							}
						} catch (Throwable e) {
							// A send that throws counts as a failed ping and is reported at once.
							long relativeTs = SystemClock.elapsedRealtime()
									- startTime;
							listener.onPingResult(relativeTs, -1);
							synchronized (IcmpPinger.this) {
								failureCount++;
							}
						}
						if (i < count - 1) {
							try {
								Thread.sleep(interval);
							} catch (Throwable e) {
							}
						}
					}
					// Clearing running lets the receiver leave after at most its current poll of
					// pollTimeout ms, so replies arriving after that are not collected; join waits
					// for that exit.
					running = false;
					if (receiverThread.isAlive()) {
						receiverThread.join();
					}
				} finally {
					Os.close(socket);
					running = false;
				}

			}
		} catch (Throwable e) {
		}
		//Remaining pings are counted as failure
		// This includes a socket that cannot be created, e.g. where ICMP sockets are not permitted.
		if (!stopped) {
			// E.g. count 5 with 3 results already reported yields two more -1 results.
			for (int remaining = failureCount; remaining < count; remaining++) {
				long relativeTs = SystemClock.elapsedRealtime() - startTime;
				listener.onPingResult(relativeTs, -1);
			}
		}
	}

	public final void stop() {
		this.stopped = true;
	}

	final class ReceiverThread extends Thread {

		private StructPollfd[] pollFds;

		ReceiverThread(StructPollfd[] pollFds) {
			this.pollFds = pollFds;
		}

		@Override
		public final void run() {
			final StructPollfd pollfd = pollFds[0];
			final FileDescriptor socket = pollfd.fd;
			final byte[] packet = new byte[packetSize];
			while (running && !stopped && failureCount < count) {
				try {

					int result = Os.poll(pollFds, pollTimeout);
					if (stopped) {
						return;
					}
					if (result < 0) {
						continue;
					}
					// revents must equal the POLLIN value exactly; any extra bit set alongside it
					// skips the read.
					if (pollfd.revents == pollInEvent) {
						pollfd.revents = 0;
						Os.recvfrom(socket, packet, 0, packetSize,
								64, null);

						// the payload follows the 8-byte ICMP header
						int hash = Arrays.hashCode(Arrays.copyOfRange(packet,
								8, packet.length));
						// Removing the entry means a repeated reply with the same payload is not
						// counted twice.
						Long sent = sentTimes.get(hash);
						if (sent != null) {
							sentTimes.remove(hash);

							long pong = SystemClock.elapsedRealtime();
							long rtt = pong - sent;
							long relativeTs = SystemClock.elapsedRealtime()
									- startTime;
							listener.onPingResult(relativeTs, rtt);
							synchronized (IcmpPinger.this) {
								failureCount++;
							}
						}
					}
				} catch (Throwable e) {
				}
			}
		}
	}
}
