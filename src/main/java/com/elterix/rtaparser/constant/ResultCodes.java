package com.elterix.rtaparser.constant;

/**
 * Results of a card check; a blocking entry of the card header carries one of them as its code.
 */
public enum ResultCodes {
	SUCCESS(0), FAILURE(1), UNSUPPORTED(2), BLOCKED(3);

	private final Integer value;

	ResultCodes(Integer value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}

	/** The result for a card whose type the checks do not cover. */
	public static ResultCodes current() {
		return UNSUPPORTED;
	}

	/** Whether a blocking entry's code blocks the card. */
	public static boolean isKnown(Integer code) {
		return BLOCKED.value.equals(code);
	}
}
