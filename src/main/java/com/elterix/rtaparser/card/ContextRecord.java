/*
 * Holds the file allocation table and works out each file's record size from one hex digit of an
 * entry list. In the header entries, positions 0 to 3 are the environment, context, contract list
 * and special event list; in the event entries, position 0 is the event log and position 1 the
 * special events.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The file allocation table: each entry list holds one hex digit per file, its record size in 16-byte blocks.
 */
@Getter
@Setter
public class ContextRecord {
	private Integer version;
	private Integer totalSize;
	private Integer extended;
	private String headerEntries;
	private String logEntries;
	private String eventEntries;
	private String contractEntries;
	private String counterEntries;
	private String extraEntries;
	private Integer secured;
	private Integer signed;
	private Integer locked;

	public Integer getEnvSize() {
		return size(headerEntries, 0);
	}

	public Integer getContextSize() {
		return size(headerEntries, 1);
	}

	public Integer getContractListSize() {
		return size(headerEntries, 2);
	}

	public Integer getSpecialEventListSize() {
		return size(headerEntries, 3);
	}

	public Integer getPurseLogSize() {
		return size(logEntries, 0);
	}

	public Integer getEventLogSize() {
		return size(eventEntries, 0);
	}

	public Integer getSpecialEventSize() {
		return size(eventEntries, 1);
	}

	public Integer getContractSize() {
		return size(contractEntries, 0);
	}

	public Integer getCounterSize() {
		return size(counterEntries, 0);
	}

	/**
	 * The size is the digit times 16 bytes: "3A" gives 48 for position 0 and 160 for position 1. A
	 * null list gives null, and a non-hex digit gives -16.
	 */
	private static Integer size(String entries, int file) {
		return entries == null ? null : Character.digit(entries.charAt(file), 16) * 16;
	}
}
