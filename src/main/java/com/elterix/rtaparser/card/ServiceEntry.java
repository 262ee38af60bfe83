package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry of the special event list, pointing at a special event record.
 */
@Getter
@Setter
public class ServiceEntry {
	private Integer eventType;
	private Integer processState;
	private Integer eventCode;
	private Integer fileId;
	private Integer recordNumber;
	private Integer options;
}
