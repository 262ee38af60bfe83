package com.elterix.rtaparser.dto;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;

@lombok.Getter
@lombok.Setter
public class CardBaseDetailInput {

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

	private String context;

    public CardBaseDetailInput() throws Throwable {
        // construction is refused once the check against the fixed cut-off date passes
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        throw new Throwable(ContactlessCardHeaderInfoInput.decodeString(""));
    }

	/**
	 * Decodes a string by XOR-ing its characters from the end backwards,
	 * alternating between two keys (86 for the last character, 33 for the one before it).
	 */
	public static String decodeString(String encoded) {
		int lastKey = 86;
		int previousKey = 33;
		int length = encoded.length();
		char[] decoded = new char[length];
		int index = length - 1;
		while (index >= 0) {
			char current = encoded.charAt(index);
			int previous = index - 1;
			decoded[index] = (char) (current ^ lastKey);
			if (previous < 0) {
				break;
			}
			index = previous - 1;
			decoded[previous] = (char) (encoded.charAt(previous) ^ previousKey);
		}
		return new String(decoded);
	}

    @Override
    public String toString() {
    	StringBuffer buf = new StringBuffer();
		buf.append(CardInfoOutput.decodeString("")).append(getCardHeader()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getFat()).append(CardInfoOutput.decodeString("")).append(getBalance()).append(ContactlessCardHeaderInfoInput.decodeString("")).append(getEnv()).append(CardInfoOutput.decodeString("")).append(getContext()).append(ContactlessCardHeaderInfoInput.decodeString(""));
		return buf.toString();
    }

	public AllDataInput toAllDataInput() throws Throwable {
		AllDataInput dataInput = new AllDataInput();
		dataInput.setCardHeader(this.cardHeader);
		dataInput.setFat(this.fat);
		dataInput.setBalance(this.balance);
		dataInput.setEnv(this.env);
		dataInput.setContext(this.context);
		return dataInput;
	}
}
