package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * A blocking entry of the holder header.
 */
@Getter
@Setter
public class BlockRecord {
	private Integer code;
	private Integer flags;
	private Integer level;
	private Integer date;
}
