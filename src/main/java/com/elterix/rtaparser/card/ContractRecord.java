/*
 * A plain Lombok holder of one contract record's fields, covering network and tariff, validity,
 * location, sale and usage data. Every field except counterValues is a boxed type, so a field that
 * is never set reads as null, not zero. Lengths and counts sit beside the values they size.
 */
package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * A contract record.
 */
@Getter
@Setter
public class ContractRecord {
	private Integer networkId;
	private Integer providerCode;
	private Integer tariffCode;
	private Integer serialNumber;
	private Integer passengerProfile;
	private Integer authenticator;
	private Integer typeBitmap;
	private Integer productKind;
	private Integer productId;
	private Integer productVersion;
	private Integer validityMask;
	private Integer zones;
	private Integer durationCode;
	private Integer price;
	private Integer journeyLimit;
	private Integer discountAmount;
	private Integer category;
	private Integer periodBitmap;
	private Integer startDate;
	private Integer startTime;
	private Integer endDate;
	private Integer endTime;
	private Integer durationUnit;
	private Integer limitDate;
	private Integer periodUnit;
	private Integer periodLength;
	private Integer restrictionCode;
	private Integer restrictionTime;
	private Integer locationBitmap;
	private Integer originId;
	private Integer destinationId;
	private Integer routeId;
	private Integer lineId;
	private Integer fromZone;
	private Integer zoneFlags;
	private Integer vehicleClass;
	private Integer serviceLevel;
	private Integer saleBitmap;
	private Integer saleDate;
	private Integer saleTime;
	private Integer saleDevice;
	private Integer saleAgent;
	private Integer paymentMethod;
	private Integer saleNumber;
	private Integer saleAmount;
	/**
	 * extraLength is stored apart from extraData and is not checked against it here.
	 */
	private Integer extraLength;
	private String extraData;
	private Integer statusFlags;
	private Integer lastUseDate;
	private Integer lastUseHour;
	private Integer remainingValue;
	private Integer counterCount;
	/**
	 * counterCount is a separate field, and nothing in this class ties it to this array's length.
	 */
	private int[] counterValues;
	private Integer autoRenew;
	private Integer renewDate;
	private Integer tripCount;
	private Integer expiry;
	private Integer expiryPrecision;
	private Integer reservedBits;
	private Integer auxiliaryStart;
	private Integer auxiliaryEnd;
	private Integer auxiliaryClass;
	/**
	 * This status is separate from statusFlags, and ProductView carries its own status beside the
	 * contract.
	 */
	private Integer status;
}
