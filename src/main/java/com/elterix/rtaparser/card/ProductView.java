package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * A contract shown as a product, with its status.
 */
@Getter
@Setter
public class ProductView {
	private ContractRecord contract;
	private Integer status;
}
