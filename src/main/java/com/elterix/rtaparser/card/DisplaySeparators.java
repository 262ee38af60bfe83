/*
 * Passes text to CardInfoOutput.decodeString, and decodeString only forwards to decode. Unlike
 * CommandSeparators, this class has no private constructor.
 */
package com.elterix.rtaparser.card;

import com.elterix.rtaparser.dto.CardInfoOutput;

/**
 * Separators of the parser's display texts.
 */
public class DisplaySeparators {
	public static String decode(String encoded) {
		return CardInfoOutput.decodeString(encoded);
	}

	public static String decodeString(String encoded) {
		return decode(encoded);
	}
}
