/*
 * Converts hex text to bytes, and bytes to the boolean bits that BitReader consumes.
 */
package com.elterix.rtaparser.util;

/**
 * Hex text to bytes, and bytes to bits (most significant first).
 */
public final class HexDecoder {
	private HexDecoder() {
	}

	public static byte[] decode(String hex) {
		// An odd final character is dropped: "ABC" decodes to the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static boolean[] toBits(byte[] bytes) {
		boolean[] bits = new boolean[bytes.length * 8];
		for (int i = 0; i < bits.length; i++) {
			// Byte 0x80 gives true, then seven false.
			bits[i] = (bytes[i / 8] >> (7 - i % 8) & 1) == 1;
		}
		return bits;
	}
}
