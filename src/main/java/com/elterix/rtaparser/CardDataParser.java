package com.elterix.rtaparser;

import com.elterix.rtaparser.card.CardRecord;
import com.elterix.rtaparser.dto.Command;
import com.elterix.rtaparser.dto.ContactlessCardHeaderInfoInput;
import com.elterix.rtaparser.dto.ContactlessCardHeaderInfoOutput;
import com.elterix.rtaparser.dto.StandardDataInput;

import java.util.List;

/**
 * Parses the replies of the card header commands.
 */
public final class CardDataParser {
	private CardDataParser() {
	}

	/**
	 * The UID is in the third GetVersion reply, the card number in the header file read by commands 5 and 6,
	 * the read random in the reply of command 8.
	 */
	public static ContactlessCardHeaderInfoOutput parseContactlessCardHeader(ContactlessCardHeaderInfoInput input) throws Throwable {
		List<Command> commands = input.getCommandList();
		StandardDataInput header = new StandardDataInput();
		header.setCardHeader(data(commands.get(4)) + data(commands.get(5)));
		ContactlessCardHeaderInfoOutput output = new ContactlessCardHeaderInfoOutput();
		output.setUid(data(commands.get(2)).substring(0, 14));
		output.setCardNumber(CardRecord.parse(header).getApplication().getSerialNumber());
		output.setReadRandom(data(commands.get(7)));
		return output;
	}

	/** A reply without its two status bytes. */
	private static String data(Command command) {
		String result = command.getResult();
		return result.substring(0, result.length() - 4);
	}
}
