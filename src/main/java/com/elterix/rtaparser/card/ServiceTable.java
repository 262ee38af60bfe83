package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The special event list.
 */
@Getter
@Setter
public class ServiceTable {
	private Integer count;
	private ServiceEntry[] entries;
}
