/*
 * Forwards text to ContactlessCardHeaderInfoInput.decode and returns its result; the class has no
 * state and no instances.
 */
package com.elterix.rtaparser.util;

import com.elterix.rtaparser.dto.ContactlessCardHeaderInfoInput;

/**
 * Decodes the parser's obfuscated messages.
 */
public final class MessageDecoder {
	private MessageDecoder() {
	}

	public static String decode(String encoded) {
		return ContactlessCardHeaderInfoInput.decode(encoded);
	}
}
