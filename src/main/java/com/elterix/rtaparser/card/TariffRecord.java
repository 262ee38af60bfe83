package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry of the contract list; its state is the contract's tariff code.
 */
@Getter
@Setter
public class TariffRecord {
	private Integer state;
	private Integer chargeType;
	private Integer saleType;
	private Integer pointer;
}
