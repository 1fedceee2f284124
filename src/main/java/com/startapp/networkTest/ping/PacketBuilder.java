/*
 * Builds ICMP echo packets. The caller passes a payload, such as one from createPayload, and gets
 * back a buffer ready to read. The type byte is fixed per builder, and the checksum is computed
 * over the finished packet.
 */
package com.startapp.networkTest.ping;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Builds ICMP echo packets: the 8-byte header (type, code, checksum, identifier, sequence)
 * followed by the payload.
 */
public class PacketBuilder {

	private static final Random random = new Random();
	private final byte type;

	public PacketBuilder(byte type) {
		this.type = type;
	}

	/**
	 * Random bytes, so that each ping's payload (and so its hash) differs.
	 */
	public static byte[] createPayload(int size) {
		byte[] data = new byte[size];
		random.nextBytes(data);
		return data;
	}

	public ByteBuffer buildEchoRequest(short sequence, short identifier, byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(8 + data.length);
		// The checksum field is written as 0 first, because the sum must be taken over the packet
		// with that field zero.
		buf.put(type).put((byte) 0).putShort((short) 0).putShort(identifier).putShort(sequence).put(data);
		buf.putShort(2, checksum(buf.array()));
		// flip sets the limit to the full length and the position to 0, so readers see the whole
		// packet.
		buf.flip();
		return buf;
	}

	/**
	 * Internet checksum (RFC 1071): the ones' complement of the ones' complement sum of the
	 * 16-bit big-endian words, an odd last byte padded with zero.
	 */
	static short checksum(byte[] packet) {
		int sum = 0;
		for (int i = 0; i < packet.length; i += 2) {
			sum += (packet[i] & 0xff) << 8;
			if (i + 1 < packet.length) {
				sum += packet[i + 1] & 0xff;
			}
		}
		// Folds carries back in; in IcmpPingerTest the words sum to 0x1827b, which folds to 0x827c
		// and complements to 0x7d83.
		while ((sum >> 16) != 0) {
			sum = (sum & 0xffff) + (sum >> 16);
		}
		return (short) ~sum;
	}
}
