/*
 * Carries the raw card file contents, one String per file, and is what CardInfoMapper.toCardInfo
 * hands to CardRecord.parse. fromAllDataInput builds an instance from an AllDataInput. It copies
 * single-valued fields directly and uses ArrayJoiner to merge the numbered contract, event log and
 * special event parts into one string each. The constructor throws once ExpiryCheck reports the
 * fixed instant as expired, so fromAllDataInput fails from then on as well. toString lists every
 * field in declaration order.
 */
package com.elterix.rtaparser.dto;

import com.elterix.rtaparser.util.ArrayJoiner;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;

/**
 * All the data required by the parser is contained here, you can process the file returned by your NFC reader into this object.
 *
 * @see  AllDataInput
 */
public class StandardDataInput {
	/**
	 * No field is checked here: each setter stores its value as given, including null.
	 */
	private String cardHeader;
	private String fat;
	private String balance;
	private String env;
	private String contract;
	private String purseLog;
	private String counter;
	private String context;
	private String contractList;
	private String specialEventList;
	private String eventLog;
	private String specialEvent;
	private String loyalty;

	/**
	 * Every field is set. The four contract parts, the three event log parts and the three special
	 * event parts are each passed to ArrayJoiner in slot order, starting with part 1.
	 */
	public static final StandardDataInput fromAllDataInput(AllDataInput allIn) throws Throwable {
		StandardDataInput in = new StandardDataInput();
		in.setCardHeader(allIn.getCardHeader());
		in.setFat(allIn.getFat());
		in.setBalance(allIn.getBalance());
		in.setEnv(allIn.getEnv());
		in.setContract(ArrayJoiner.join(new String[]{allIn.getContract1(),allIn.getContract2(),allIn.getContract3(),allIn.getContract4()}));
		in.setPurseLog(allIn.getPurseLog());
		in.setCounter(allIn.getCounter());
		in.setContext(allIn.getContext());
		in.setContractList(allIn.getContractList());
		in.setSpecialEventList(allIn.getSpecialEventList());
		in.setEventLog(ArrayJoiner.join(new String[]{allIn.getEventLog1(),allIn.getEventLog2(),allIn.getEventLog3()}));
		in.setSpecialEvent(ArrayJoiner.join(new String[]{allIn.getSpecialEvent1(),allIn.getSpecialEvent2(),allIn.getSpecialEvent3()}));
		in.setLoyalty(allIn.getLoyalty());
		return in;
	}

	/**
	 * Returns normally unless ExpiryCheck.isExpired is true for the fixed instant. Every instance,
	 * including those built by fromAllDataInput, passes through this check.
	 */
	public StandardDataInput() throws Throwable {
		// Expiry check
		if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
			return;
		}
		throw new Throwable(ContactlessCardHeaderInfoInput.decode(""));
	}

	public void setCardHeader(String cardHeader) {
		this.cardHeader = cardHeader;
	}

	public void setFat(String fat) {
		this.fat = fat;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getCardHeader() {
		return cardHeader;
	}

	public String getFat() {
		return fat;
	}

	public String getBalance() {
		return balance;
	}

	public String getEnv() {
		return env;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getContract() {
		return contract;
	}

	public void setPurseLog(String purseLog) {
		this.purseLog = purseLog;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getPurseLog() {
		return purseLog;
	}

	public String getCounter() {
		return counter;
	}

	public String getContext() {
		return context;
	}

	public void setContractList(String contractList) {
		this.contractList = contractList;
	}

	public String getContractList() {
		return contractList;
	}

	public void setSpecialEventList(String specialEventList) {
		this.specialEventList = specialEventList;
	}

	public String getSpecialEventList() {
		return specialEventList;
	}

	public void setEventLog(String eventLog) {
		this.eventLog = eventLog;
	}

	public String getEventLog() {
		return eventLog;
	}

	public void setSpecialEvent(String specialEvent) {
		this.specialEvent = specialEvent;
	}

	public String getSpecialEvent() {
		return specialEvent;
	}

	public void setLoyalty(String loyalty) {
		this.loyalty = loyalty;
	}

	public String getLoyalty() {
		return loyalty;
	}

	/**
	 * Appends all thirteen fields in declaration order. Separators alternate between
	 * Command.decode and ContactlessCardHeaderInfoInput.decode results, and null fields print as
	 * "null".
	 */
	@Override
	public String toString() {
		return new StringBuilder()
				.insert(0, Command.decode(""))
				.append(getCardHeader()).append(ContactlessCardHeaderInfoInput.decode(""))
				.append(getFat()).append(Command.decode("")).append(getBalance())
				.append(ContactlessCardHeaderInfoInput.decode("")).append(getEnv())
				.append(Command.decode("")).append(getContract())
				.append(ContactlessCardHeaderInfoInput.decode(""))
				.append(getPurseLog()).append(Command.decode("")).append(getCounter())
				.append(ContactlessCardHeaderInfoInput.decode("")).append(getContext())
				.append(Command.decode("")).append(getContractList())
				.append(ContactlessCardHeaderInfoInput.decode(""))
				.append(getSpecialEventList()).append(Command.decode(""))
				.append(getEventLog())
				.append(ContactlessCardHeaderInfoInput.decode(""))
				.append(getSpecialEvent()).append(Command.decode("")).append(getLoyalty())
				.append(ContactlessCardHeaderInfoInput.decode("")).toString();
	}
}
