/*
 * Both methods pass text to Command.decodeString; decodeString only calls decode, so the two give
 * the same result.
 */
package com.elterix.rtaparser.card;

import com.elterix.rtaparser.dto.Command;

/**
 * Separators of the parser's command texts.
 */
public final class CommandSeparators {
	private CommandSeparators() {
	}

	public static String decode(String encoded) {
		return Command.decodeString(encoded);
	}

	public static String decodeString(String encoded) {
		return decode(encoded);
	}
}
