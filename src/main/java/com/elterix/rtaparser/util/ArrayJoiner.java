package com.elterix.rtaparser.util;

/**
 * Joins the records of a file read in parts.
 */
public final class ArrayJoiner {
	private ArrayJoiner() {
	}

	public static String join(String[] parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			if (!isEmpty(part)) {
				joined.append(part);
			}
		}
		return joined.toString();
	}

	public static boolean isEmpty(String data) {
		return data == null || data.isEmpty();
	}
}
