package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The purse's auto-reload settings kept in the environment record.
 */
@Getter
@Setter
public class PurseRecord {
	private Integer enabled;
	private Integer maxAmount;
	private Integer minAmount;
	private Integer expiryDate;
}
