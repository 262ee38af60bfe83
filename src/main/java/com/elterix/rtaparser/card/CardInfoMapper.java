/*
 * Converts a parsed card record into a CardInfoOutput DTO. toCardInfo parses a StandardDataInput
 * into a CardRecord and passes it to mapCardInfo. mapCardInfo copies the header, purse and loyalty
 * fields, then builds the purse log, event log and contract arrays through the private mappers.
 * Last, it derives the pending auto-renew flag from the contract array it has just set, so that
 * array must be built first. keepPremiumContracts is a separate pass over a finished output that
 * narrows its contract array in place. The class keeps no instance state; two constants hold the
 * provider and no-charge codes.
 */
package com.elterix.rtaparser.card;

import com.elterix.rtaparser.constant.CardTypeResolver;
import com.elterix.rtaparser.constant.CodeConstants;
import com.elterix.rtaparser.constant.StatusConstants;
import com.elterix.rtaparser.dto.CardInfoOutput;
import com.elterix.rtaparser.dto.StandardDataInput;
import com.elterix.rtaparser.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Record to DTO conversion.
 */
public final class CardInfoMapper {
	/**
	 * Keeps the class static-only. It returns normally unless ExpiryCheck.isExpired reports true
	 * for the fixed instant, and then throws.
	 */
	private CardInfoMapper() throws Throwable {
		// Expiry check
		if (!io.primer.nolpay.internal.ExpiryCheck.isExpired(new Date(2556115200040L))) {
			return;
		}
		throw new Throwable("EXPIRED!");
	}

	/**
	 * Compared with a tariff code minus 4 in isNoChargeTariff, so only tariff code 2 matches.
	 */
	private static final  Integer noChargeCode = -2;
	/**
	 * Boxed so that equals can compare it with the provider value from the contract DTO; a null
	 * provider never matches.
	 */
	private static final Integer providerCode = 2;

	/**
	 * Does the contract have pending auto-renews
	 */
	private static boolean hasPendingAutoRenew(CardInfoOutput.BeanContractData[] beanContractData) {
		// A null or empty array yields false, for example when mapContractData returned null
		// because the card had no contract records.
		if (beanContractData == null || beanContractData.length == 0) {
			return false;
		} else {
			// Returns true on the first contract that is from provider 2, is not inactive, is not
			// a no-charge tariff, and has auto-renew on but not yet renewed. Any contract failing
			// a check is skipped, so the result does not depend on contract order.
			for (CardInfoOutput.BeanContractData  contractData: beanContractData) {
				//Not the expected provider, do not process
				if (!providerCode.equals(contractData.getProductProvider())) {
					continue;
				}
				//Contract information is inactive
				if (StatusConstants.INACTIVE.value().equals(contractData.getProductStatus())) {
					continue;
				}
				//Skip no charge tariffs
				if (isNoChargeTariff(contractData.getContractListTariff())) {
					continue;
				} else {
					//Turn on auto-renew but not yet auto-renewed
					if (contractData.getProductAutoRenew() && !contractData.getProductAutoRenewed()) {
						return true;
					}
					//No pending auto-renewal on this contract
					continue;
				}
			}
		}
		return false;
	}

	/**
	 * Is auto-renew open?
	 */
	public static Boolean isProductAutoRenew(final ContractRecord contract) {
		// Not set to auto-renew
		if (contract.getAutoRenew() == null) {
			// A null flag returns false before the renew date is looked at, so a contract with a
			// renew date but no flag reads as off.
			return false;
		}

		//Auto-renewal flag set means on
		if (CodeConstants.ACTIVE_CODE.equals(contract.getAutoRenew())) {
			return true;
		} else {
			//An auto-renewal expiry date of 0 means off
			if (DateUtils.isEqualToInt(contract.getRenewDate(), 0)) {
				// Reached only for a non-null flag other than ACTIVE_CODE. That case counts as on
				// unless DateUtils.isEqualToInt finds the renew date equal to 0.
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Precondition: the card must return a non-null application, header, loyalty, counter, access,
	 * purse and tariff table, and CardTypeResolver must return a result, because each is
	 * dereferenced directly. The event and contract arrays may be null and then map to null arrays
	 * in the output.
	 */
	public static CardInfoOutput mapCardInfo(final CardRecord card) throws Throwable {
		CardInfoOutput  output = new CardInfoOutput ();

		output.setCardNumber(card.getApplication().getSerialNumber());
		output.setCardType(CardTypeResolver.resolve(card).getType());
		output.setProfileNumberForClientConcessionType(card.getHeader().getHolderType());
		output.setCardExpiryDate(DateUtils.formatDate(card.getLoyalty().getEndDate()));
		output.setCardStatus(card.getApplication().getBlocked());
		output.setCardUnblockingSequenceNumber(card.getCounter().getCount());
		output.setCardClassType(card.getAccess().getAccessCode());
		output.setPurseBalance(card.getBalanceValue());
		output.setPurseStatus(card.getPurse().getEnabled());
		output.setPurseUnblockingSequenceNumber(card.getApplication().getLocked());

		/*auto reload*/
		//The flag is turned on
		output.setAutoReloadActive(CodeConstants.ACTIVE_CODE.equals(card.getLoyalty().getPayMethod()));

		//Reload money
		output.setAutoReloadAmount(card.getPurse().getMaxAmount());
		//expire
		output.setAutoReloadExpiryDate(DateUtils.formatDate(card.getPurse().getExpiryDate()));

		//Top-up records
		output.setBeanPurseLogData(mapPurseLogs(card.getEvents()));

		//Transaction records
		output.setBeanEventLogData(mapEventLogs(card.getContractEvents()));

		//Contract information, multiple contracts
		output.setBeanContractData(mapContractData(card.getTariffTable().getRecords(), card.getContracts(),
				card.getProductStatuses()));

		// Ctsn comes from the first contract event and etsn from the first purse event. Each is
		// null when that event is missing, and the last-transaction date and device below use the
		// same null guard.
		output.setCtsn(card.getFirstContractEvent() == null ? null : card.getFirstContractEvent().getTransactionSerial()); //ctsn
		output.setEtsn(card.getFirstEvent() == null ? null : card.getFirstEvent().getTransactionSerial()); //etsn

		//Last transaction time
		output.setLastTransactionEventDate(DateUtils.formatDate(card.getFirstContractEvent() == null ? null : card.getFirstContractEvent().getEventDate()));
		//Last transaction device
		output.setLastTransactionDeviceId(card.getFirstContractEvent() == null ? null : card.getFirstContractEvent().getDeviceId());
		//Whether any product has a pending automatic renewal
		output.setRtaProductAutoRenew(hasPendingAutoRenew(output.getBeanContractData()));
		// The auto-renew summary was computed from the output's own contract array. It therefore
		// reflects the provider, status and tariff filters in hasPendingAutoRenew rather than the
		// raw contract records.
		return output;
	}

	/**
	 * Any exception from CardRecord.parse or mapCardInfo propagates unchanged to toCardInfo.
	 */
	private static CardInfoOutput convertStandardInput(StandardDataInput in) throws Throwable {
		CardRecord card = CardRecord.parse(in);
		return mapCardInfo(card);
	}

	/**
	 * Record Group to DTO Group
	 */
	private static CardInfoOutput.BeanEventLogData[] mapEventLogs(final EventRecord[] eventLogs) throws Throwable {
		// A null array maps to null, not to an empty array, so readers of the output must handle
		// null.
		if (eventLogs == null) {
			return null;
		}
		int length = eventLogs.length;

		final List<CardInfoOutput.BeanEventLogData> beanEventLogDataList = new ArrayList<>();

		for (int i = 0; i < length; i++) {
			// Stops at the first null slot or the first slot with event date 0, and ignores every
			// later slot even if it holds data. For example, slots [A, B, date 0, C] give two
			// entries.
			if (eventLogs[i] == null || Integer.valueOf(0).equals(eventLogs[i].getEventDate())) {
				break;
			}

			final CardInfoOutput.BeanEventLogData beanEventLogData = new CardInfoOutput.BeanEventLogData();
			beanEventLogData.setCtsn(eventLogs[i].getTransactionSerial());
			beanEventLogData.setEventDateTime(DateUtils.toDateTime(eventLogs[i].getEventDate(), eventLogs[i].getEventTime()));
			beanEventLogData.setEventServiceProvider(eventLogs[i].getServiceProvider());
			beanEventLogData.setDeviceId(eventLogs[i].getDeviceId());
			// A missing event code is replaced with CodeConstants.DEFAULT_CODE, so this DTO field
			// is never null.
			beanEventLogData.setEventCode(eventLogs[i].getEventCode() != null ? eventLogs[i].getEventCode() : CodeConstants.DEFAULT_CODE);
			beanEventLogData.setEventLocationId(eventLogs[i].getLocationId());
			// The contract detail is dereferenced without a check, so every event before the
			// stopping slot must carry one.
			beanEventLogData.setEventPurseVariationOnTravel(eventLogs[i].getContractDetail().getAmount());
			beanEventLogData.setPriceAmount(eventLogs[i].getFareAmount());

			beanEventLogDataList.add(beanEventLogData);
		}

		// The list is copied into an exactly sized array, so the result length equals the number
		// of used slots, and is 0 when the first slot is empty.
		final CardInfoOutput.BeanEventLogData[] beanEventLogDatas = new CardInfoOutput.BeanEventLogData[beanEventLogDataList.size()];
		beanEventLogDataList.toArray(beanEventLogDatas);

		return beanEventLogDatas;
	}

	/**
	 * Get multiple contract information
	 */
	private static CardInfoOutput.BeanContractData[] mapContractData(TariffRecord[] tariffs, final ContractRecord[] contracts, final ProductStatusRecord[] productStatuses) throws Throwable {
		// A null contract array maps to null. Non-null tariff and status arrays are then not
		// needed.
		if (contracts == null) {
			return null;
		}

		int length = contracts.length;

		// The tariffs and productStatuses arrays are read with the contract index, so each must be
		// at least as long as contracts, and entry i of each must describe contract i.
		final CardInfoOutput.BeanContractData[] beanContractDatas = new CardInfoOutput.BeanContractData[length];
		for (int i = 0; i < length; i++) {
			final CardInfoOutput.BeanContractData beanContractData = beanContractDatas[i] = new CardInfoOutput.BeanContractData();
			beanContractData.setContractListTariff(tariffs[i].getState());
			beanContractData.setProductCode(contracts[i].getTariffCode());
			beanContractData.setProductId(contracts[i].getProductId());
			beanContractData.setProductProvider(contracts[i].getProviderCode());
			beanContractData.setContractDeviceId(contracts[i].getSaleDevice());
			beanContractData.setProductStatus(productStatuses[i].getStatus());
			beanContractData.setProductUnblockingSequenceNumber(contracts[i].getSerialNumber());
			beanContractData.setProductValidityStartDate(DateUtils.formatDate(contracts[i].getStartDate()));
			beanContractData.setProductValidityEndDate(DateUtils.formatDate(contracts[i].getEndDate()));
			// Set to true only when the tariff's sale type equals ACTIVE_CODE.
			beanContractData.setProductIsUsed(CodeConstants.ACTIVE_CODE.equals(tariffs[i].getSaleType()));
			beanContractData.setProductPriceAmount(contracts[i].getPrice());
			beanContractData.setProductSaleDateTime(DateUtils.toDateTime(contracts[i].getSaleDate(), contracts[i].getSaleTime()));
			beanContractData.setProductZoneValidity(contracts[i].getZones());
			beanContractData.setProductPassengerClass(contracts[i].getPassengerProfile());
			// Both auto-renew fields read the same flag. A flag equal to ACTIVE_CODE makes both
			// true. Any other non-null flag with a non-zero renew date gives auto-renew true and
			// auto-renewed false, which is the case hasPendingAutoRenew counts as pending.
			beanContractData.setProductAutoRenew(isProductAutoRenew(contracts[i]));
			beanContractData.setProductAutoRenewExpiryDate(DateUtils.formatDate(contracts[i].getRenewDate()));
			beanContractData.setProductAutoRenewed(CodeConstants.ACTIVE_CODE.equals(contracts[i].getAutoRenew()));
		}

		return beanContractDatas;
	}

	/**
	 * Public entry point. It parses the raw card data and maps it, so the preconditions of
	 * mapCardInfo apply to the parsed record.
	 */
	public static CardInfoOutput toCardInfo(StandardDataInput input) throws Throwable {
		return convertStandardInput(input);
	}

	/**
	 * Group Record to DTO array
	 */
	private static CardInfoOutput.BeanPurseLogData[] mapPurseLogs(final EventRecord[] purseLogs) throws Throwable {
		// A null array maps to null, matching mapEventLogs.
		if (purseLogs == null) {
			return null;
		}

		final int length = purseLogs.length;

		final List<CardInfoOutput.BeanPurseLogData> beanPurseLogDataList = new ArrayList<CardInfoOutput.BeanPurseLogData>();

		for (int i = 0; i < length; i++) {
			// Uses the same stopping rule as the event log: the first null slot or the first slot
			// with event date 0 ends the list.
			if (purseLogs[i] == null || Integer.valueOf(0).equals(purseLogs[i].getEventDate())) {
				break;
			}

			final CardInfoOutput.BeanPurseLogData beanPurseLogData = new CardInfoOutput.BeanPurseLogData();
			// Only the serial, timestamp, reload amount and device are copied; the other
			// EventRecord fields are ignored for purse entries.
			beanPurseLogData.setEtsn(purseLogs[i].getTransactionSerial());
			beanPurseLogData.setReloadDateTime(DateUtils.toDateTime(purseLogs[i].getEventDate(), purseLogs[i].getEventTime()));
			beanPurseLogData.setReloadAmount(purseLogs[i].getReloadAmount());
			beanPurseLogData.setDeviceId(purseLogs[i].getDeviceId());

			beanPurseLogDataList.add(beanPurseLogData);
		}

		final CardInfoOutput.BeanPurseLogData[] beanPurseLogDatas = new CardInfoOutput.BeanPurseLogData[beanPurseLogDataList
				.size()];
		beanPurseLogDataList.toArray(beanPurseLogDatas);

		return beanPurseLogDatas;
	}

	/**
	 * True only for tariff code 2, since 2 - 4 equals -2. For example, 3 gives -1 and 6 gives 2,
	 * and both return false. The Integer constant is unboxed, so the comparison is numeric.
	 */
	public static boolean isNoChargeTariff(int tariffCode) {
		if (tariffCode - 4 == noChargeCode) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for tariff codes of 4 and above. For example, 3 gives -1 and returns false, while 4
	 * gives 0 and 7 gives 3, and both return true.
	 */
	private static boolean isPremiumTariff(int tariffCode) {
		if (tariffCode - 4 >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Narrows the output's contract array to premium contracts, keeps their original order, and
	 * returns the same object it was given. A null or empty array is returned untouched. If no
	 * contract is premium, the array becomes empty. For example, tariffs [1, 4, 2, 5] keep entries
	 * 1 and 3.
	 */
	public static CardInfoOutput keepPremiumContracts(CardInfoOutput output) {
		CardInfoOutput.BeanContractData[] data = output.getBeanContractData();
		if (data == null || data.length <= 0) {
			return output;
		}
		int length = data.length;
		List<Integer> indexes = new ArrayList<>();
		//Mark Premium Contracts
		for (int i = 0; i < length; i++) {
			if (isPremiumTariff(data[i].getContractListTariff())) {
				indexes.add(i);
			}
		}
		//If all contracts are premium, no processing is done
		int resLen = indexes.size();
		// resLen can never exceed length, so this branch runs only when every contract is premium,
		// and the copy is then skipped.
		if (length <= resLen) {
			return output;
		}
		CardInfoOutput.BeanContractData[] dataResult = new CardInfoOutput.BeanContractData[resLen];
		for (int i = 0; i < resLen; i++) {
			dataResult[i] = data[indexes.get(i)];
		}
		output.setBeanContractData(dataResult);
		return output;
	}
}
