package com.elterix.rtaparser.constant;

/**
 * Processing states of a special event.
 */
public enum ProcessStatus {
	DONE(0);

	private final Integer value;

	ProcessStatus(Integer value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}
}
