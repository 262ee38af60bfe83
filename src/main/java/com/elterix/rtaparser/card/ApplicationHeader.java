/*
 * Holds the holder part of the environment record, with Lombok getters and setters. Length, count
 * and bitmap fields sit beside the values they describe, such as aliasLength with alias and
 * blockCount with blocks, and any field left unset stays null.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * The holder part of the environment record.
 */
@Getter
@Setter
public class ApplicationHeader {
	private Integer holderType;
	private Integer nameBitmap;
	private String name;
	private Integer aliasLength;
	private String alias;
	private Integer expiredAt;
	private Integer noteLength;
	private String note;
	private Integer addressBitmap;
	private String address;
	private Integer contactBitmap;
	private String contact;
	private Integer issuedAt;
	private Integer companyId;
	private Integer blockCount;
	private BlockRecord[] blocks;
	private Integer languageBitmap;
	private String languages;
	private Integer reservedCount;
	private Integer identityType;
}
