package com.elterix.rtaparser.constant;

/**
 * Codes the card files use for flags, amounts and contract checks.
 */
public final class CodeConstants {
	/** A set flag: active, used, auto-renewed. */
	public static final Integer ACTIVE_CODE = 1;
	/** The unit flag of an amount kept in hundredths, and the charge type of a tariff that costs nothing. */
	public static final Integer NO_CHARGE = 1;
	/** The event code of a log entry that carries none. */
	public static final Integer DEFAULT_CODE = 0;
	/** The status of a contract valid this month; its tariff state becomes premium (status + 4). */
	public static final Integer BASE_CODE = 0;
	/** The status of a contract not valid this month; its tariff state becomes no-charge (status + 4). */
	public static final Integer FALLBACK_CODE = -2;

	private CodeConstants() {
	}
}
