package com.elterix.rtaparser.util;

/**
 * Reads the fields of a card record, most significant bit first.
 */
public final class BitReader {
	private final boolean[] bits;
	private int position;

	private BitReader(boolean[] bits, int position) {
		this.bits = bits;
		this.position = position;
	}

	public static BitReader create(boolean[] bits) {
		return create(bits, 0);
	}

	/**
	 * A reader that starts after the record's first {@code offset} bits.
	 */
	public static BitReader create(boolean[] bits, int offset) {
		return new BitReader(bits, offset);
	}

	public static boolean[] flagsOf(int bitmap, int count) {
		boolean[] flags = new boolean[count];
		for (int i = 0; i < count; i++) {
			flags[i] = (bitmap >> (count - 1 - i) & 1) == 1;
		}
		return flags;
	}

	public void skip(int count) {
		position += count;
	}

	/** The next {@code count} bits; bits past the record's end read as zero. */
	public long readLong(int count) {
		long value = 0;
		for (int i = 0; i < count; i++, position++) {
			value = value << 1 | (position < bits.length && bits[position] ? 1 : 0);
		}
		return value;
	}

	public int readInt(int count) {
		return (int) readLong(count);
	}

	/** The next {@code count} bits, or null when the record ends before them. */
	public Integer readInteger(int count) {
		return position + count > bits.length ? null : readInt(count);
	}

	public Integer readOptional(int count, boolean present) {
		return present ? readInteger(count) : null;
	}

	public Integer readOptionalScaled(Integer unit, int count, boolean present) {
		Integer value = readOptional(count, present);
		if (value == null || unit == null) {
			return value;
		}
		return value * unit;
	}

	public boolean[] readFlags(int count) {
		return flagsOf(readInt(count), count);
	}

	/** {@code count} values of {@code width} bits each. */
	public int[] readScaled(int count, int width) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = readInt(width);
		}
		return values;
	}

	/** {@code count} values of {@code width} bits each, as hex text. */
	public String readMasked(int count, int width) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(String.format("%0" + (width + 3) / 4 + "X", readInt(width)));
		}
		return text.toString();
	}

	/** Two parts of {@code high} and {@code low} bits read as one value; null when it is zero (not set). */
	public Integer readField(int high, int low) {
		int value = readInt(high + low);
		return value == 0 ? null : value;
	}
}
