/*
 * A plain holder of the context file's access fields, with getters and setters from Lombok.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The context file's access part.
 */
@Getter
@Setter
public class AccessRecord {
	private Integer versionNumber;
	private Integer enabled;
	private Integer accessCode;
	private Integer areaId;
}
