/*
 * Turns card day and minute counts into text, and offers small null-aware checks on card fields.
 */
package com.elterix.rtaparser.util;

import java.time.LocalDate;

/**
 * Card dates are days since 1997-01-01, times minutes since midnight.
 */
public final class DateUtils {
	private static final LocalDate EPOCH = LocalDate.of(1997, 1, 1);

	private DateUtils() {
	}

	public static String formatDate(Integer days) {
		return days == null ? null : EPOCH.plusDays(days).toString();
	}

	public static String toDateTime(Integer days, Integer minutes) {
		if (days == null) {
			return null;
		}
		int time = minutes == null ? 0 : minutes;
		// Days 10 with minutes 605 give "1997-01-11 10:05"; null minutes count as midnight.
		return formatDate(days) + String.format(" %02d:%02d", time / 60, time % 60);
	}

	public static boolean isEqualToInt(Integer value, int expected) {
		return value != null && value == expected;
	}

	public static boolean isFlagSet(Integer bitmap, int bit) {
		return bitmap != null && (bitmap >> bit & 1) == 1;
	}

	/**
	 * A month and year field (4-bit month, 8-bit year since 2000) as yyyyMM.
	 */
	public static int normalize(Integer monthYear) {
		// The low 8 bits are the year since 2000 and the bits above them the month, so 0x0318
		// gives (2000+24)*100+3 = 202403. A null argument throws on unboxing.
		return (2000 + (monthYear & 0xFF)) * 100 + (monthYear >> 8);
	}

	public static boolean isBetween(int value, Integer from, Integer to) {
		// Both ends are inclusive, and a null bound throws on unboxing.
		return from <= value && value <= to;
	}
}
