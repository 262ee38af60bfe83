package io.primer.nolpay.internal;

import java.util.Date;

/**
 * The SDK's expiry check.
 */
public final class ExpiryCheck {
	private ExpiryCheck() {
	}

	/** True once today is past the given date. */
	public static boolean isExpired(Date date) {
		return new Date().after(date);
	}
}
