/*
 * Forwards text to CardBaseDetailInput.decodeString and returns the result unchanged; the class
 * has no state and cannot be instantiated.
 */
package com.elterix.rtaparser.text;

import com.elterix.rtaparser.dto.CardBaseDetailInput;

/**
 * Decodes the output's obfuscated messages.
 */
public final class MessageDecoder {
	private MessageDecoder() {
	}

	public static String decodeString(String encoded) {
		return CardBaseDetailInput.decodeString(encoded);
	}
}
