package com.elterix.rtaparser.util;

/**
 * Reads a number the card keeps least significant byte first.
 */
public final class NumberParser {
	private NumberParser() {
	}

	/**
	 * @param positions the bytes that make the number, least significant first; all of them when empty
	 */
	public static int parse(String hex, int[] positions) {
		byte[] bytes = HexDecoder.decode(hex);
		int count = positions.length > 0 ? positions.length : bytes.length;
		int value = 0;
		for (int i = count - 1; i >= 0; i--) {
			value = value << 8 | bytes[positions.length > 0 ? positions[i] : i] & 0xFF;
		}
		return value;
	}
}
