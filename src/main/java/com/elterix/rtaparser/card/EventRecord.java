package com.elterix.rtaparser.card;

import lombok.Getter;
import lombok.Setter;

/**
 * A log or special event record; its payload is read into the detail of its kind.
 */
@Getter
@Setter
public class EventRecord {
	private Integer timestamp;
	private Integer eventDate;
	private Integer eventTime;
	private Integer eventCode;
	private Integer serviceProvider;
	private Integer contractPointerBitmap;
	private Integer contractPointer;
	private Integer eventType;
	private Integer locationId;
	private Integer locationGate;
	private Integer deviceId;
	private Integer routeNumber;
	private Integer routeVariant;
	private Integer journeyRun;
	private Integer vehicleId;
	private Integer vehicleType;
	private Integer locationType;
	private Integer employeeId;
	private Integer locationReference;
	private Integer interchangeCount;
	private Integer passengerCount;
	private Integer passengerLength;
	private Integer customDataBitmap;
	private Integer customDataLength;
	private Integer result;
	private Integer firstStampTime;
	private Integer firstLocationId;
	private Integer firstRouteNumber;
	private Integer transferCode;
	private Integer fareAmount;
	private Integer fareType;
	private Integer notesLength;
	private Integer payloadLength;
	private Integer transactionSerial;
	private Integer reloadAmount;
	private String passengers;
	private String customData;
	private String notes;
	private String payload;
	private final EventDetail tariffDetail = new EventDetail();
	private final EventDetail contractDetail = new EventDetail();
	private final EventDetail eventDetail = new EventDetail();

	/** A purse log entry: its serial and reloaded amount come from its payload. */
	public void resolvePurseLog() {
		transactionSerial = eventDetail.getSerial();
		reloadAmount = eventDetail.getAmount();
	}

	/** An event log entry: its serial comes from its payload. */
	public void resolveEventLog() {
		transactionSerial = contractDetail.getSerial();
	}
}
