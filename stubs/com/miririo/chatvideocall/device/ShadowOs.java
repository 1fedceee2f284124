// Stand-in for the device's ICMP socket: a Robolectric shadow of android.system.Os, registered for
// every run in robolectric.properties. Under Robolectric libcore's natives do nothing, and this
// machine allows no ping sockets, so the socket calls that IcmpPinger makes are answered here: an
// echo request sent to one of this machine's own addresses gets an echo reply (same identifier,
// sequence and payload); one sent anywhere else gets nothing, as with no network, and no packet
// leaves this machine. It takes the place of Robolectric's own shadow of Os, whose test helpers
// (sysconf, lseek) this project does not use.
package com.miririo.chatvideocall.device;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import com.startapp.networkTest.ping.PacketBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(Os.class)
public class ShadowOs {

	private static final Map<FileDescriptor, IcmpSocket> sockets = new HashMap<>();

	private static final class IcmpSocket {
		/** Holds a real descriptor open, so that the socket's FileDescriptor is valid. */
		final FileInputStream handle;
		final boolean ipv6;
		final ArrayDeque<byte[]> replies = new ArrayDeque<>();

		IcmpSocket(FileInputStream handle, boolean ipv6) {
			this.handle = handle;
			this.ipv6 = ipv6;
		}
	}

	@Implementation
	protected static synchronized FileDescriptor socket(int domain, int type, int protocol)
			throws ErrnoException {
		try {
			// Unlike Os.socket, no socket is created here: the descriptor is one opened on
			// /dev/null, the domain only chooses IPv6 or IPv4 echo types, and type and protocol
			// are ignored.
			FileInputStream handle = new FileInputStream("/dev/null");
			sockets.put(handle.getFD(), new IcmpSocket(handle, domain == OsConstants.AF_INET6));
			return handle.getFD();
		} catch (IOException e) {
			throw new ErrnoException("socket", OsConstants.EMFILE);
		}
	}

	@Implementation
	protected static synchronized int sendto(FileDescriptor fd, ByteBuffer buffer, int flags,
			InetAddress address, int port) throws ErrnoException {
		IcmpSocket socket = socketOf(fd, "sendto");
		byte[] request = new byte[buffer.remaining()];
		buffer.get(request);
		byte requestType = (byte) (socket.ipv6 ? 128 : 8);
		if (request.length >= 8 && request[0] == requestType && isThisMachine(address)) {
			// the reply has the request's layout, with the echo reply type (129 or 0)
			ByteBuffer header = ByteBuffer.wrap(request);
			ByteBuffer reply = new PacketBuilder((byte) (socket.ipv6 ? 129 : 0)).buildEchoRequest(
					header.getShort(6), header.getShort(4), Arrays.copyOfRange(request, 8, request.length));
			socket.replies.add(reply.array());
			ShadowOs.class.notifyAll();
		}
		return request.length;
	}

	/**
	 * Waits up to timeoutMs for a reply on any of the sockets; sets revents on those that have one.
	 */
	@Implementation
	protected static synchronized int poll(StructPollfd[] fds, int timeoutMs) throws ErrnoException {
		// A negative timeoutMs makes this return at once, where poll(2) would wait with no limit.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			int ready = 0;
			for (StructPollfd pollfd : fds) {
				IcmpSocket socket = sockets.get(pollfd.fd);
				boolean readable = socket != null && !socket.replies.isEmpty();
				pollfd.revents = (short) (readable ? pollfd.events & OsConstants.POLLIN : 0);
				if (pollfd.revents != 0) {
					ready++;
				}
			}
			long left = deadline - System.currentTimeMillis();
			if (ready > 0 || left <= 0) {
				return ready;
			}
			try {
				ShadowOs.class.wait(left);
			} catch (InterruptedException e) {
				throw new ErrnoException("poll", OsConstants.EINTR);
			}
		}
	}

	@Implementation
	protected static synchronized int recvfrom(FileDescriptor fd, byte[] bytes, int byteOffset,
			int byteCount, int flags, InetSocketAddress srcAddress) throws ErrnoException {
		// Unlike Os.recvfrom, srcAddress is never filled in and flags are ignored.
		byte[] reply = socketOf(fd, "recvfrom").replies.poll();
		if (reply == null) {
			throw new ErrnoException("recvfrom", OsConstants.EAGAIN);
		}
		int length = Math.min(byteCount, reply.length);
		System.arraycopy(reply, 0, bytes, byteOffset, length);
		return length;
	}

	@Implementation
	protected static synchronized void close(FileDescriptor fd) throws ErrnoException {
		// A descriptor this class did not open is left untouched here, where Os.close would close
		// it.
		IcmpSocket socket = sockets.remove(fd);
		if (socket != null) {
			try {
				socket.handle.close();
			} catch (IOException e) {
				throw new ErrnoException("close", OsConstants.EIO);
			}
			ShadowOs.class.notifyAll();
		}
	}

	private static IcmpSocket socketOf(FileDescriptor fd, String call) throws ErrnoException {
		IcmpSocket socket = sockets.get(fd);
		if (socket == null) {
			throw new ErrnoException(call, OsConstants.EBADF);
		}
		return socket;
	}

	private static boolean isThisMachine(InetAddress address) {
		try {
			return address.isLoopbackAddress() || address.isAnyLocalAddress()
					|| NetworkInterface.getByInetAddress(address) != null;
		} catch (IOException e) {
			return false;
		}
	}
}
