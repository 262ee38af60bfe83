/*
 * A plain Lombok holder of one contract's counter record: its counts, its start, end and last
 * times, its status and its spare fields. Unset fields stay null.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * A contract's counter record.
 */
@Getter
@Setter
public class ProductStatusRecord {
	private Integer productCode;
	private Integer statusType;
	private Integer startDate;
	private Integer startTime;
	private Integer usageCount;
	private Integer status;
	private Integer transferCount;
	private Integer rideLimit;
	private Integer endTime;
	private Integer lastTime;
	private Integer spare;
	private Integer spareEnd;
	private Integer spareTail;
}
