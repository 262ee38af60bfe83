/*
 * The contract list, as a count beside its array of TariffRecord entries.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The contract list.
 */
@Getter
@Setter
public class TariffTable {
	private Integer count;
	private TariffRecord[] records;
}
