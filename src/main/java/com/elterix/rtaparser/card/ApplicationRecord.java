/*
 * A plain holder of the card header file's fields; serialNumber is the card number that
 * CardDataParser returns, and cardType is the value CardTypeResolver tests.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The card header file: application, issuer and serial number.
 */
@Getter
@Setter
public class ApplicationRecord {
	private Integer version;
	private Integer issuerId;
	private Integer entryCount;
	private LoyaltyEntry[] entries;
	private Long serialNumber;
	private Integer cardType;
	private Integer issueDate;
	private Integer networkId;
	private Integer providerId;
	private Integer personalized;
	private Integer locked;
	private Integer testCard;
	private Integer activated;
	private Integer blocked;
}
