/*
 * Holds the list of Command objects for a card-header request, along with a static character
 * transform that other DTOs such as StandardDataInput also call. Construction throws once
 * ExpiryCheck reports the fixed instant as expired.
 */
package com.elterix.rtaparser.dto;

import com.elterix.rtaparser.card.CommandSeparators;
import com.elterix.rtaparser.util.MessageDecoder;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;
import java.util.List;

public class ContactlessCardHeaderInfoInput {

	private List<Command> commandList;

	/**
	 * Decodes an obfuscated string, XOR-ing its characters from the end with alternating keys.
	 */
	public static String decode(String s) {
		// Walks from the last index down and XORs characters with 125 and 2 in turn, so the last
		// character always uses 125. For a length of 3, indexes 2, 1 and 0 use 125, 2 and 125.
		int length = s.length();
		char[] chars = new char[length];
		int i = length - 1;
		while (i >= 0) {
			chars[i] = (char) (s.charAt(i) ^ 125);
			i--;
			// Needed for odd lengths, where the 125 step consumes index 0 and there is no
			// character left for the 2 step.
			if (i < 0) {
				break;
			}
			chars[i] = (char) (s.charAt(i) ^ 2);
			i--;
		}
		return new String(chars);
	}

	public static String decodeString(String s) {
		return decode(s);
	}

	public ContactlessCardHeaderInfoInput() throws Throwable {
		// Expiry check
		if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
			return;
		}
		throw new Throwable(MessageDecoder.decode(""));
	}

	public void setCommandList(List<Command> commandList) {
		this.commandList = commandList;
	}

	public List<Command> getCommandList() {
		return commandList;
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.insert(0, CommandSeparators.decode(""))
				.append(getCommandList()).append(MessageDecoder.decode("")).toString();
	}
}
