/*
 * Mutable holder for the card number, UID and read random value of a contactless card header. Its
 * toString interleaves these values with separator strings. Construction throws once ExpiryCheck
 * reports the fixed instant as expired, so no instance exists after that point.
 */
package com.elterix.rtaparser.dto;

import com.elterix.rtaparser.card.DisplaySeparators;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;

/**
 * Card header info read from a contactless card.
 */
public class ContactlessCardHeaderInfoOutput {
	private String uid;
	private Long cardNumber;
	private String readRandom;

	public ContactlessCardHeaderInfoOutput() throws Throwable {
		// Expiry check
		if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
			return;
		}
		throw new Throwable(Command.decode(""));
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setReadRandom(String readRandom) {
		this.readRandom = readRandom;
	}

	public String getReadRandom() {
		return readRandom;
	}

	public void setCardNumber(Long cardNumber) {
		this.cardNumber = cardNumber;
	}

	public Long getCardNumber() {
		return cardNumber;
	}
	/**
	 * Appends the card number, then the UID, then the read random, each followed by a separator.
	 * StringBuilder writes any null field as "null".
	 */
	@Override
	public String toString() {
		return new StringBuilder().insert(0, DisplaySeparators.decode(""))
				.append(getCardNumber()).append(Command.decode("")).append(getUid())
				.append(DisplaySeparators.decode("")).append(getReadRandom()).append(Command.decode(""))
				.toString();
	}
}
