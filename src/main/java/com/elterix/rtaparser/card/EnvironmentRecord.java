/*
 * A plain Lombok holder of the context file's environment fields: version, country, issuer and
 * network.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The context file's environment part.
 */
@Getter
@Setter
public class EnvironmentRecord {
	private Integer versionNumber;
	private Integer countryCode;
	private Integer issuerId;
	private Integer networkId;
}
