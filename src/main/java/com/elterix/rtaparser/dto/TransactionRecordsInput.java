/*
 * Holds the subset of card data used for transaction records: the FAT, the purse log and three
 * event log parts. toAllDataInput copies these five values into a new AllDataInput and sets no
 * other fields on it. That AllDataInput can then go through StandardDataInput.fromAllDataInput,
 * which joins the three event log parts. Construction throws once ExpiryCheck reports the fixed
 * instant as expired.
 */
package com.elterix.rtaparser.dto;

import com.elterix.rtaparser.card.DisplaySeparators;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;

/**
 * The data needed to parse the transaction records
 *
 */
public class TransactionRecordsInput {

	private String fat;

	private String purseLog;

	private String eventLog1;
	private String eventLog2;
	private String eventLog3;

	public TransactionRecordsInput() throws Throwable {
		// Expiry check
		if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
			return;
		}
		throw new Throwable(CardInfoOutput.decode(""));
	}

	public String getFat() {
		return fat;
	}

	public void setFat(String fat) {
		this.fat = fat;
	}

	public String getPurseLog() {
		return purseLog;
	}

	public void setPurseLog(String purseLog) {
		this.purseLog = purseLog;
	}

	public String getEventLog1() {
		return eventLog1;
	}

	public void setEventLog1(String eventLog1) {
		this.eventLog1 = eventLog1;
	}

	public String getEventLog2() {
		return eventLog2;
	}

	public void setEventLog2(String eventLog2) {
		this.eventLog2 = eventLog2;
	}

	public String getEventLog3() {
		return eventLog3;
	}

	public void setEventLog3(String eventLog3) {
		this.eventLog3 = eventLog3;
	}

	/**
	 * Each call returns a new AllDataInput. Its remaining fields are not set here, so only the
	 * FAT, purse log and event log data are available downstream.
	 */
	public AllDataInput toAllDataInput() throws Throwable {
		AllDataInput all = new AllDataInput();
		all.setFat(fat);
		all.setPurseLog(purseLog);
		all.setEventLog1(eventLog1);
		all.setEventLog2(eventLog2);
		all.setEventLog3(eventLog3);
		return all;
	}

	/**
	 * Appends the FAT, the purse log and the three event log parts in that order, alternating two
	 * separator sources. Null fields print as "null".
	 */
	@Override
	public String toString() {
		return new StringBuilder().insert(0, DisplaySeparators.decode("")).append(getFat())
				.append(CardInfoOutput.decode("")).append(getPurseLog())
				.append(DisplaySeparators.decode("")).append(getEventLog1())
				.append(CardInfoOutput.decode("")).append(getEventLog2())
				.append(DisplaySeparators.decode("")).append(getEventLog3())
				.append(CardInfoOutput.decode("")).toString();
	}
}
