package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * An application listed in the card header.
 */
@Getter
@Setter
public class LoyaltyEntry {
	private Integer applicationId;
	private Integer applicationType;
	private Integer applicationVersion;
}
