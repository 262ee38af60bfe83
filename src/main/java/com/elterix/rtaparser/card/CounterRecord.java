package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The counters kept in the environment record.
 */
@Getter
@Setter
public class CounterRecord {
	private Integer count;
	private int[] values;
}
