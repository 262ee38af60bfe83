/*
 * Maps a parsed card to SUPPORTED only when its header's cardType is 1. Any other value, a null
 * type or a missing application gives UNSUPPORTED.
 */
package com.elterix.rtaparser.constant;

import com.elterix.rtaparser.card.CardRecord;

/**
 * Card types the parser knows, read from the card header.
 */
public enum CardTypeResolver {
	UNSUPPORTED(0), SUPPORTED(1);

	private final int type;

	CardTypeResolver(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public static CardTypeResolver resolve(CardRecord card) {
		Integer cardType = card.getApplication() == null ? null : card.getApplication().getCardType();
		return Integer.valueOf(SUPPORTED.type).equals(cardType) ? SUPPORTED : UNSUPPORTED;
	}
}
