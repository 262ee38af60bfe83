package com.elterix.rtaparser.card;

import com.elterix.rtaparser.util.ArrayJoiner;

/**
 * Cuts a file's hex data into its records.
 */
public final class RecordSplitter {
	private RecordSplitter() {
	}

	/** The file's first record. */
	public static String firstRecord(String data, Integer size) {
		String[] records = splitRecords(data, size);
		return records.length == 0 ? null : records[0];
	}

	/** Records of {@code size} bytes; one record when the size is not known. */
	public static String[] splitRecords(String data, Integer size) {
		if (ArrayJoiner.isEmpty(data)) {
			return new String[0];
		}
		// Size is in bytes, and each byte is two hex characters; a null, zero or negative size
		// makes the whole data one record.
		int length = size == null || size <= 0 ? data.length() : size * 2;
		// Ceiling division keeps a short last record: 10 characters with size 4 give 2 records,
		// the second of 2 characters.
		String[] records = new String[(data.length() + length - 1) / length];
		for (int i = 0; i < records.length; i++) {
			records[i] = data.substring(i * length, Math.min(data.length(), (i + 1) * length));
		}
		return records;
	}

	/** The records at the given indexes; null where the file has none. */
	public static String[] extractIndexedRecords(String data, Integer size, int[] indexes) {
		if (indexes == null) {
			return new String[0];
		}
		String[] records = splitRecords(data, size);
		String[] picked = new String[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			// An index out of range gives null instead of throwing, so the result has one slot per
			// index.
			picked[i] = indexes[i] >= 0 && indexes[i] < records.length ? records[indexes[i]] : null;
		}
		return picked;
	}
}
