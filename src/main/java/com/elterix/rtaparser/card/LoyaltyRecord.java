package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The environment record: network, issuer and validity of the card.
 */
@Getter
@Setter
public class LoyaltyRecord {
	private Integer versionNumber;
	private Integer presenceBits;
	private Integer networkId;
	private Integer issuerId;
	private Integer endDate;
	private Integer payMethod;
	private Integer restrictions;
	private Integer authKey;
}
