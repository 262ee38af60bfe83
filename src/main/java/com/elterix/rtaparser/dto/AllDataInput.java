/*
 * Holds the raw card data as twenty string fields, one per record group (header, balance,
 * contracts, logs, events, loyalty). Instances start empty and are filled through setters, for
 * example by CardBaseDetailInput.toAllDataInput, which copies only its five fields and leaves the
 * rest null. The constructor consults ExpiryCheck before allowing an instance, and toString joins
 * every field in declaration order.
 */
package com.elterix.rtaparser.dto;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;

/**
 * Lombok adds a getter and setter for each field; toString reads values through those getters, not
 * the fields directly.
 */
@lombok.Getter
@lombok.Setter
public class AllDataInput {

	/**
	 * Card header information
	 */
	private String cardHeader;

	private String fat;

	/**
	 * Card balance
	 */
	private String balance;

	private String env;

	/**
	 * Contract information: contract 1
	 */
	private String contract1;

	/**
	 * Contract information: contract 2
	 */
	private String contract2;

	/**
	 * Contract information: contract 3
	 */
	private String contract3;

	/**
	 * Contract information: contract 4
	 */
	private String contract4;

	/**
	 * Purse log
	 */
	private String purseLog;

	private String counter;

	private String context;

	private String contractList;

	private String specialEventList;

	/**
	 * Event Log 1
	 */
	private String eventLog1;

	/**
	 * Event Log 2
	 */
	private String eventLog2;

	/**
	 * Event Log 3
	 */
	private String eventLog3;

	/**
	 * Special Event 1
	 */
	private String specialEvent1;

	/**
	 * Special Event 2
	 */
	private String specialEvent2;

	/**
	 * Special Event 3
	 */
	private String specialEvent3;

	/**
	 * Loyalty information
	 */
	private String loyalty;

    /**
     * Declared to throw Throwable, so every caller, including toAllDataInput, must itself catch or
     * declare Throwable.
     */
    public AllDataInput() throws Throwable {
        // construction is refused once the check against the fixed cut-off date passes
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        // The message text comes from CardBaseDetailInput.decodeString.
        throw new Throwable(CardBaseDetailInput.decodeString(""));
    }

    @Override
    public String toString() {
    	StringBuffer buf = new StringBuffer();
		// Separator text alternates between the decodeString helpers of
		// ContactlessCardHeaderInfoInput and CardBaseDetailInput and is placed before, between and
		// after all twenty values; a null field is appended as the text null.
		buf.append(ContactlessCardHeaderInfoInput.decodeString("")).append(getCardHeader()).append(CardBaseDetailInput.decodeString("")).append(getFat()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getBalance()).append(CardBaseDetailInput.decodeString("")).append(getEnv()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getContract1()).append(CardBaseDetailInput.decodeString("")).append(getContract2()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getContract3()).append(CardBaseDetailInput.decodeString("")).append(getContract4()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getPurseLog()).append(CardBaseDetailInput.decodeString("")).append(getCounter()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getContext()).append(CardBaseDetailInput.decodeString("")).append(getContractList()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getSpecialEventList()).append(CardBaseDetailInput.decodeString("")).append(getEventLog1()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getEventLog2()).append(CardBaseDetailInput.decodeString("")).append(getEventLog3()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getSpecialEvent1()).append(CardBaseDetailInput.decodeString("")).append(getSpecialEvent2()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getSpecialEvent3()).append(CardBaseDetailInput.decodeString("")).append(getLoyalty()).append(ContactlessCardHeaderInfoInput.decodeString(""));
		return buf.toString();
    }
}
