package com.elterix.rtaparser.constant;

/**
 * Product statuses kept in the counter file.
 */
public enum StatusConstants {
	INACTIVE(0);

	private final Integer value;

	StatusConstants(Integer value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}
}
