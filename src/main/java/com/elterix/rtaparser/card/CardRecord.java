/*
 * Decodes a set of hex-encoded card files supplied by a StandardDataInput into typed records,
 * using a BitReader to read fixed-width fields and optional fields gated by presence bits, then
 * offers checks over the result. parse creates the object and runs the parse steps in a fixed
 * order, because later steps read state left by earlier ones. The context record supplies the
 * record sizes used to split the other files, parseLoyalty creates the header that checkCode and
 * getCode read, parseServiceTable supplies the entry parseSpecialEvents follows, and
 * parseTariffTable fills indexes, which selects the contract and counter records.
 * validateContracts walks tariff records and contracts in parallel, updating tariff states,
 * contract statuses and checkedIndex. getProductView finds a contract by product id and combines
 * it with the status and tariff at the same position.
 */
package com.elterix.rtaparser.card;

import com.elterix.rtaparser.constant.CardTypeResolver;
import com.elterix.rtaparser.constant.CodeConstants;
import com.elterix.rtaparser.constant.ProcessStatus;
import com.elterix.rtaparser.constant.RecordKind;
import com.elterix.rtaparser.constant.ResultCodes;
import com.elterix.rtaparser.constant.StatusConstants;
import com.elterix.rtaparser.dto.Command;
import com.elterix.rtaparser.dto.StandardDataInput;
import com.elterix.rtaparser.util.ArrayJoiner;
import com.elterix.rtaparser.util.BitReader;
import com.elterix.rtaparser.util.DateUtils;
import com.elterix.rtaparser.util.HexDecoder;
import com.elterix.rtaparser.util.MessageDecoder;
import com.elterix.rtaparser.util.NumberParser;

import lombok.Getter;
import lombok.Setter;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * The type Card.
 */
public class CardRecord {
    /**
     * Shared zero-length array passed as the second argument to NumberParser.parse in
     * parseBalance.
     */
    private final static int[] EMPTY = new int[0];

    /**
     * Subtracted from the parsed balance, so a raw value of 32868 yields 100, 32768 yields 0, and
     * anything below 32768 gives a negative balance.
     */
    private final static int OFFSET = 32768;

    @Getter
    @Setter
    private String serial;

    @Getter
    @Setter
    private ApplicationRecord application;

    @Getter
    @Setter
    private EnvironmentRecord environment;

    @Getter
    @Setter
    private ServiceTable serviceTable;

    @Getter
    @Setter
    private ContractRecord[] contracts;

    @Getter
    @Setter
    private ProductStatusRecord[] productStatuses;

    @Getter
    @Setter
    private ContextRecord context;

    @Getter
    @Setter
    private LoyaltyRecord loyalty;

    @Getter
    @Setter
    private CounterRecord counter;

    /**
     * Zero-based record positions, one per tariff record, each computed as the tariff pointer
     * minus one; parse uses them to pick which contract and counter records are extracted. The
     * array stays null when the contract list file is empty.
     */
    @Getter
    @Setter
    private int[] indexes;

    /**
     * Set only by checkContract and never cleared, so after several validateContracts calls it may
     * still hold an index from an earlier call.
     */
    @Getter
    @Setter
    private Integer checkedIndex;

    @Getter
    @Setter
    private ApplicationHeader header;

    @Getter
    @Setter
    private PurseRecord purse;

    @Getter
    @Setter
    private TariffTable tariffTable;

    @Getter
    @Setter
    private AccessRecord access;

    @Getter
    @Setter
    private ContractRecord contract;

    @Getter
    @Setter
    private DisplaySeparators[] displays;

    @Getter
    @Setter
    private EventRecord[] events;

    /**
     * No Lombok setter here; the explicit setMainEvent further down fills that role, and
     * parseSpecialEvents assigns it during parsing.
     */
    @Getter
    private EventRecord mainEvent;

    @Setter
    @Getter
    private EventRecord[] contractEvents;

    /**
     * Sized to the number of special-event records, but parseSpecialEvents fills only the single
     * slot it parses; every other slot stays null.
     */
    @Setter
    @Getter
    private EventRecord[] eventArray;

    @Getter
    @Setter
    private EventRecord firstEvent;

    @Getter
    @Setter
    private ProductStatusRecord primaryProduct;

    @Getter
    @Setter
    private String rawData;

    @Getter
    @Setter
    private String ticketCode;

    @Getter
    @Setter
    private Integer balanceValue;

    @Getter
    @Setter
    private EventRecord firstContractEvent;

    /**
     * Every construction, including the one inside parse, first asks ExpiryCheck about a fixed
     * date and throws a Throwable when it reports that date as passed, so parsing fails entirely
     * in that case.
     */
    public CardRecord() throws Throwable {
        if (io.primer.nolpay.internal.ExpiryCheck.isExpired(new Date(2556115200040L))) {
            throw new Throwable(Command.decode(""));
        }
    }

    // Scales a raw amount by 100 or by 2, depending on the unit flag.
    private int scaleAmount(int amount, int unit) {
        // When unit equals NO_CHARGE the amount is multiplied by 100, otherwise it is doubled by
        // the shift; for example, 150 becomes 15000 or 300.
        if (CodeConstants.NO_CHARGE.equals(unit)) {
            return amount * 100;
        } else {
            return amount << 1;
        }
    }

    /**
     * Requires header to be set, which only parseLoyalty does. For a card type other than
     * SUPPORTED, the current result code is returned and the range is ignored. Otherwise a known
     * block code from findCode wins. Without one, a null bound throws, a missing expiry counts as
     * success, and a present expiry is normalized and tested against the from..to range.
     */
    public Integer checkCode(Integer from, Integer to) {
        CardTypeResolver type = CardTypeResolver.resolve(this);
        if (CardTypeResolver.SUPPORTED.equals(type)) {
            Integer retCode;
            // findCode is called with pre false, so blocks whose flags have bit 0 set are not
            // skipped here, unlike in getCode.
            if ((retCode = findCode(false)) != null) {
                return retCode;
            }

            if (from == null || to == null) {
                throw new RuntimeException(MessageDecoder.decode(""));
            } else {
                if (header.getExpiredAt() == null) {
                    return ResultCodes.SUCCESS.value();
                } else {
                    boolean between = DateUtils.isBetween(DateUtils.normalize(header.getExpiredAt()), from, to);
                    if (between) {
                        return ResultCodes.SUCCESS.value();
                    } else {
                        return ResultCodes.FAILURE.value();
                    }
                }
            }
        } else {
            return ResultCodes.current().value();
        }
    }

    public Integer checkCode() {
        // Passes the widest int range, so apart from block codes the result depends only on
        // whether DateUtils.isBetween accepts the normalized expiry within it.
        return checkCode(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Returns 0 both for an unsupported card type and when no block code matches. Passing true
     * makes findCode skip blocks whose flags have bit 0 set.
     */
    public Integer getCode() {
        CardTypeResolver type = CardTypeResolver.resolve(this);
        if (CardTypeResolver.SUPPORTED != type) {
            return 0;
        }
        Integer retCode = findCode(true);
        return retCode == null ? 0 : retCode;
    }

    /**
     * Parse card.
     *
     * @param input the input
     * @return the card
     */
    public static CardRecord parse(StandardDataInput input) throws Throwable {
        CardRecord card = new CardRecord();
        card.parseApplication(input.getCardHeader());
        card.parseBalance(input.getBalance());
        card.parseContext(input.getFat());
        // parseLoyalty also creates header, counter and purse and reads the application header, so
        // checkCode and getCode depend on this step having run.
        card.parseLoyalty(RecordSplitter.firstRecord(input.getEnv(), card.getContext().getEnvSize()));
        card.parseEvents(RecordSplitter.splitRecords(input.getPurseLog(), card.getContext().getPurseLogSize()));
        card.parseEnvironment(RecordSplitter.firstRecord(input.getContext(), card.getContext().getContextSize()));
        // Must run before the two indexed extractions below, because it fills indexes, which
        // decides which contract and counter records are taken.
        card.parseTariffTable(RecordSplitter.firstRecord(input.getContractList(), card.getContext().getContractListSize()));
        // Must precede parseSpecialEvents, which reads the second entry of this service table to
        // choose the special event to parse.
        card.parseServiceTable(RecordSplitter.firstRecord(input.getSpecialEventList(), card.getContext().getSpecialEventListSize()));
        card.parseSpecialEvents(RecordSplitter.splitRecords(input.getSpecialEvent(), card.getContext().getSpecialEventSize()));
        card.parseContractEvents(RecordSplitter.splitRecords(input.getEventLog(), card.getContext().getEventLogSize()));
        card.parseContracts(RecordSplitter.extractIndexedRecords(input.getContract(), card.getContext().getContractSize(), card.getIndexes()));
        card.parseProductStatuses(RecordSplitter.extractIndexedRecords(input.getCounter(), card.getContext().getCounterSize(), card.getIndexes()));
        return card;
    }

    /**
     * Continues on the reader parseLoyalty has already advanced past the counter values, so field
     * order here must match the data exactly. Each optional group is read only when the value
     * gating it comes back non-null from readInteger or readField.
     */
    private void readHeader(BitReader reader) throws Throwable {
        reader.skip(8);
        header.setHolderType(reader.readInt(8));
        header.setNameBitmap(reader.readInteger(8));

        if (header.getNameBitmap() != null) {
            header.setName(reader.readMasked(header.getNameBitmap(), 7));
            header.setAliasLength(reader.readInt(8));
            header.setAlias(reader.readMasked(header.getAliasLength(), 7));
        }
        header.setExpiredAt(reader.readField(4, 8));
        if (header.getExpiredAt() != null) {
            header.setNoteLength(reader.readInt(8));
            header.setNote(reader.readMasked(header.getNoteLength(), 7));
        }
        header.setAddressBitmap(reader.readInteger(8));
        if (header.getAddressBitmap() != null) {
            header.setAddress(reader.readMasked(header.getAddressBitmap(), 7));
        }
        header.setContactBitmap(reader.readInteger(8));
        if (header.getContactBitmap() != null) {
            header.setContact(reader.readMasked(header.getContactBitmap(), 7));
        }
        header.setIssuedAt(reader.readField(3, 7));
        header.setCompanyId(reader.readInteger(16));
        header.setBlockCount(reader.readInteger(4));
        if (header.getBlockCount() != null) {
            // The block count comes from a 4-bit field, so at most 15 blocks. Each block reads
            // three presence flags, a 3-bit code, then a 24-bit flags value, a 6-bit level and a
            // 14-bit date, each only if its flag is set.
            BlockRecord[] ds = new BlockRecord[header.getBlockCount()];
            for (int index = 0; index < ds.length; index++) {
                boolean[] flags = reader.readFlags(3);
                ds[index] = new BlockRecord();
                ds[index].setCode(reader.readInt(3));
                ds[index].setFlags(reader.readOptional(24, flags[0]));
                ds[index].setLevel(reader.readOptional(6, flags[1]));
                ds[index].setDate(reader.readOptional(14, flags[2]));
            }
            header.setBlocks(ds);
        }
        header.setLanguageBitmap(reader.readInteger(8));
        if (header.getLanguageBitmap() != null) {
            header.setLanguages(reader.readMasked(header.getLanguageBitmap(), 8));
        }
        header.setReservedCount(reader.readInt(3));
        header.setIdentityType(reader.readInt(2));
        // Checked only after every header field has been read; a nonzero 3-bit reserved count
        // aborts the whole parse with a RuntimeException.
        if (header.getReservedCount() > 0) {
            throw new RuntimeException(Command.decode(""));
        }
    }

    /**
     * The result array always has the same length as data. primaryProduct is assigned only when
     * there is at least one record, so empty input leaves it unchanged.
     */
    public void parseProductStatuses(String[] data) throws Throwable {
        productStatuses = new ProductStatusRecord[data.length];
        if (data.length > 0) {
            for (int index = 0; index < productStatuses.length; index++) {
                productStatuses[index] = parseProductStatus(data[index]);
            }
            primaryProduct = productStatuses[0];
        }
    }

    /**
     * Parse application.
     *
     * @param app the  frame
     * @throws Throwable the throwable
     */
    private void parseApplication(String app) throws Throwable {
        // application is always replaced, so even empty input leaves a non-null, unfilled record.
        application = new ApplicationRecord();
        if (ArrayJoiner.isEmpty(app)) {
            return;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(app)));
        application.setVersion(reader.readInt(10));
        application.setIssuerId(reader.readInt(20));
        // The entry count is a 3-bit field, so at most 7 entries, each made of 28 bits: a 20-bit
        // id, a 4-bit type and a 4-bit version.
        int counter = reader.readInt(3);
        application.setEntryCount(counter);
        LoyaltyEntry[] entries = new LoyaltyEntry[counter];
        for (int index = 0; index < counter; ++index) {
            entries[index] = new LoyaltyEntry();
            entries[index].setApplicationId(reader.readInt(20));
            entries[index].setApplicationType(reader.readInt( 4));
            entries[index].setApplicationVersion(reader.readInt(4));
        }

        application.setEntries(entries);
        application.setSerialNumber(reader.readLong(32));
        application.setCardType(reader.readInt(8));
        application.setIssueDate(reader.readInt(14));
        application.setNetworkId(reader.readInt(20));
        application.setProviderId(reader.readInt(20));
        application.setPersonalized(reader.readInt(1));
        application.setLocked(reader.readInt(1));
        application.setTestCard(reader.readInt(1));
        application.setActivated(reader.readInt(1));
        application.setBlocked(reader.readInt(1));
    }

    /**
     * Parse balance.
     */
    private void parseBalance(String balance) {
        if (ArrayJoiner.isEmpty(balance)) {
            return;
        } else {
            balanceValue = NumberParser.parse(balance, EMPTY) - OFFSET;
        }
    }

    /**
     * context is always replaced, so parse can read its sizes even when the file is empty; the
     * size getters that parse calls are derived from the values read here.
     */
    private void parseContext(String fat) throws Throwable {
        context = new ContextRecord();
        if (ArrayJoiner.isEmpty(fat)) {
            return;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(fat)));
        context.setVersion(reader.readInt(8));
        context.setTotalSize(reader.readInt(18));
        context.setExtended(reader.readInt(1));
        context.setHeaderEntries(reader.readMasked(7, 4));
        context.setLogEntries(reader.readMasked(12, 4));
        context.setEventEntries(reader.readMasked(12, 4));
        context.setContractEntries(reader.readMasked(10, 4));
        context.setCounterEntries(reader.readMasked(12, 4));
        context.setExtraEntries(reader.readMasked(2, 2));
        context.setSecured(reader.readInt(1));
        context.setSigned(reader.readInt(1));
        context.setLocked(reader.readInt(1));
    }

    private ProductStatusRecord parseProductStatus(String data) throws Throwable {
        ProductStatusRecord record = new ProductStatusRecord();
        if (ArrayJoiner.isEmpty(data)) {
            return record;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)), 28);
        record.setProductCode(reader.readInt(12));
        record.setStatusType(reader.readInteger(2));
        record.setStartDate(reader.readInteger(14));
        record.setStartTime(reader.readInteger(11));
        record.setUsageCount(reader.readInteger(10));
        record.setStatus(reader.readInteger(10));
        record.setTransferCount(reader.readInteger(6));
        record.setRideLimit(reader.readInteger(13));
        record.setEndTime(reader.readInteger(11));
        record.setLastTime(reader.readInteger(11));
        record.setSpare(reader.readInteger( 0));
        record.setSpareEnd(reader.readInteger(0));
        record.setSpareTail(reader.readInteger(0));
        return record;
    }

    /**
     * Parse contract.
     *
     * @param data the  frame
     * @throws Throwable the throwable
     */
    private ContractRecord parseContract(String data) throws Throwable {
        ContractRecord record = new ContractRecord();
        if (ArrayJoiner.isEmpty(data)) {
            return record;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)), 20);
        record.setNetworkId(reader.readInt(20));
        record.setProviderCode(reader.readInteger(24));
        record.setTariffCode(reader.readInteger(16));
        record.setSerialNumber(reader.readInteger(16));
        record.setPassengerProfile(reader.readInteger(32));
        record.setAuthenticator(reader.readInteger(40));
        // The 2-bit type bitmap gates three fields: kind and id both depend on flags[0], and
        // version depends on flags[1].
        Integer typeBitmap = reader.readInteger(2);
        record.setTypeBitmap(typeBitmap);
        if(typeBitmap != null) {
            boolean[] flags = BitReader.flagsOf(typeBitmap, 2);
            record.setProductKind(reader.readOptional(2, flags[0]));
            record.setProductId(reader.readOptional(6, flags[0]));
            record.setProductVersion(reader.readOptional(8, flags[1]));
        }

        record.setValidityMask(reader.readInteger(16));
        record.setZones(reader.readInteger(13));
        record.setDurationCode(reader.readInteger(11));
        record.setPrice(reader.readInteger(16));
        record.setJourneyLimit(reader.readInteger(16));
        record.setDiscountAmount(reader.readInteger(16));
        record.setCategory(reader.readInteger(7));
        Integer periodBitmap = reader.readInteger(9);
        record.setPeriodBitmap(periodBitmap);
        if(periodBitmap !=null) {
            // The 9-bit period bitmap yields one flag for each of the nine optional period fields
            // read below.
            boolean[] flags = BitReader.flagsOf(periodBitmap, 9);
            record.setStartDate(reader.readOptional(14, flags[0]));
            record.setStartTime(reader.readOptional(11, flags[1]));
            record.setEndDate(reader.readOptional(14, flags[2]));
            record.setEndTime(reader.readOptional(11, flags[3]));
            record.setDurationUnit(reader.readOptional(8, flags[4]));
            record.setLimitDate(reader.readOptional(14, flags[5]));

            record.setPeriodUnit(reader.readOptional(4, flags[6]));
            // The period length shares flags[6] with the period unit and is read scaled by that
            // unit, so the unit has to be read first.
            record.setPeriodLength(reader.readOptionalScaled(record.getPeriodUnit(), 14, flags[6]));

            record.setRestrictionCode(reader.readOptional(16, flags[7]));
            record.setRestrictionTime(reader.readOptional(16, flags[8]));
        }

        Integer locationBitmap = reader.readInteger(8);
        record.setLocationBitmap(locationBitmap);
        if(locationBitmap !=null) {
            boolean[] flags = BitReader.flagsOf(locationBitmap, 8);
            record.setOriginId(reader.readOptional(16, flags[0]));
            record.setDestinationId(reader.readOptional(16, flags[1]));
            record.setRouteId(reader.readOptional(20, flags[2]));
            record.setLineId(reader.readOptional(12, flags[3]));
            record.setFromZone(reader.readOptional(16, flags[4]));
            record.setZoneFlags(reader.readOptional(16, flags[5]));
            record.setVehicleClass(reader.readOptional(16, flags[6]));
            record.setServiceLevel(reader.readOptional(8, flags[7]));
        }

        Integer saleBitmap = reader.readInteger(4);
        record.setSaleBitmap(saleBitmap);
        if(saleBitmap !=null) {
            boolean[] flags = BitReader.flagsOf(saleBitmap, 4);
            record.setSaleDate(reader.readOptional(14, flags[0]));
            record.setSaleTime(reader.readOptional(11, flags[1]));
            record.setSaleDevice(reader.readOptional(16, flags[2]));
            record.setSaleAgent(reader.readOptional(24, flags[3]));
        }

        record.setPaymentMethod(reader.readInteger(2));
        record.setSaleNumber(reader.readInteger(11));
        record.setSaleAmount(reader.readInteger(16));
        record.setExtraLength(reader.readInteger(8));
        // extraData is read only when an 8-bit extra length is present, and that length is passed
        // on to readMasked.
        if(record.getExtraLength() != null) {
            record.setExtraData(reader.readMasked(record.getExtraLength(), 8));
        }

        // Eight bits between the sale data and the status flags are consumed and discarded so that
        // the later fields stay aligned.
        reader.skip(8);

        record.setStatusFlags(reader.readInt(8));
        record.setLastUseDate(reader.readInteger(14));
        if(record.getLastUseDate() != null) {
            record.setLastUseHour(reader.readInt(5));
        }

        record.setRemainingValue(reader.readInteger(20));
        record.setCounterCount(reader.readInt(2));
        // The counter count is a 2-bit field, so up to three 16-bit values are read, and none are
        // read when it is 0.
        if(record.getCounterCount() > 0) {
            record.setCounterValues(reader.readScaled(record.getCounterCount(), 16));
        }

        record.setAutoRenew(reader.readInteger(1));
        // The renew date is read only when durationCode was found earlier in the record; the
        // autoRenew bit just read does not affect whether it is read.
        if(record.getDurationCode() != null) {
            record.setRenewDate(reader.readInt(14));
        }

        record.setTripCount(reader.readInt(4));

        record.setExpiry(reader.readField(5, 6));
        if(record.getExpiry() != null) {
            // When an expiry field is present, its precision is set to the constant 5, which
            // matches the first argument passed to readField.
            record.setExpiryPrecision(5);
        }
        record.setReservedBits(reader.readInteger(4));

        // The three auxiliary fields are never read from the data and always end up null.
        record.setAuxiliaryStart(null);
        record.setAuxiliaryEnd(null);
        record.setAuxiliaryClass(null);
        return record;
    }


    /**
     * A tariff whose state is already BASE_CODE + 4 only records its index. Without bit 0 of the
     * validity mask, nothing changes. Otherwise the contract status becomes BASE_CODE or
     * FALLBACK_CODE, and the tariff state becomes that status + 4. A valid contract therefore
     * leaves the state at BASE_CODE + 4, and later calls take the first branch. checkedIndex ends
     * up as the last index that matched.
     */
    private void checkContract(ContractRecord r, TariffRecord t, int index, int month) {
        if (t.getState() == (CodeConstants.BASE_CODE + 4)) {
            checkedIndex = index;
            return;
        }

        if (!DateUtils.isFlagSet(r.getValidityMask(), 0)) {
            return;
        }

        if (isValidFor(r, t, month)) {
            r.setStatus(CodeConstants.BASE_CODE);
            checkedIndex = index;
        } else {
            r.setStatus(CodeConstants.FALLBACK_CODE);
        }

        t.setState(r.getStatus() + 4);
    }

    /**
     * With a duration code, NO_CHARGE is always valid, and any other code depends on bit 0 of
     * zoneFlags. Without one, a NO_CHARGE tariff is always valid, and otherwise month is used as
     * the bit index into the validity mask.
     */
    private boolean isValidFor(ContractRecord r, TariffRecord t, int month) {
        if (r.getDurationCode() != null) {
            if (CodeConstants.NO_CHARGE.equals(r.getDurationCode())) {
                return true;
            } else {
                return DateUtils.isFlagSet(r.getZoneFlags(), 0);
            }
        } else {
            if (CodeConstants.NO_CHARGE.equals(t.getChargeType())) {
                return true;
            } else {
                return DateUtils.isFlagSet(r.getValidityMask(), month);
            }
        }
    }

    /**
     * Each slot is filled even for empty record strings, because parseContract then returns a
     * blank record. contract points to the first one only when data is non-empty.
     */
    private void parseContracts(String[] data) throws Throwable {
        contracts = new ContractRecord[data.length];
        if (data.length > 0) {
            for (int i = 0; i < contracts.length; ++i) {
                contracts[i] = parseContract(data[i]);
            }
            contract = contracts[0];
        }
    }

    /**
     * Each event log record is parsed as a CONTRACT with status 0, then resolveEventLog runs on
     * it. firstContractEvent is assigned only for non-empty input.
     */
    private void parseContractEvents(String[] data) throws Throwable {
        contractEvents = new EventRecord[data.length];
        if (data.length > 0) {
            for (int i = 0; i < contractEvents.length; ++i) {
                contractEvents[i] = parseEvent(data[i], RecordKind.CONTRACT, 0);
                contractEvents[i].resolveEventLog();
            }
            firstContractEvent = contractEvents[0];
        }
    }

    /**
     * Purse log records are parsed as EVENT kind with resolvePurseLog run on each, and firstEvent
     * is assigned only for non-empty input.
     */
    private void parseEvents(String[] e) throws Throwable {
        events = new EventRecord[e.length];
        if (e.length > 0) {
            for (int i = 0; i < events.length; ++i) {
                events[i] = parseEvent(e[i], RecordKind.EVENT, 0);
                events[i].resolvePurseLog();
            }
            firstEvent = events[0];
        }
    }

    // Only the record referenced by the second special-event list entry is parsed.
    private void parseSpecialEvents(String[] data) throws Throwable {
        // Relies on serviceTable from parseServiceTable. The entry's record number is 1-based, so
        // a record number of 3 selects data[2] and needs at least three records. A record number
        // of 0, or one past the end, returns without touching mainEvent or eventArray.
        if (data.length <= 0) {
            return;
        }
        ServiceEntry[] entries = serviceTable.getEntries();
        if (entries == null || entries.length < 2 || entries[1] == null) {
            return;
        }
        ServiceEntry entry = entries[1];
        int index = entry.getRecordNumber() - 1;
        if (index < 0 || index >= data.length) {
            return;
        }
        // For the TARIFF kind, parseEvent hands the payload to the tariff detail; the process
        // state passed here only matters for the CONTRACT kind.
        EventRecord event = parseEvent(data[index], RecordKind.TARIFF, entry.getProcessState());
        mainEvent = event;
        eventArray = new EventRecord[data.length];
        eventArray[index] = event;
    }

    /**
     * Returns null when index is outside the product status array or the tariff record array, when
     * the status at that position is INACTIVE, or when the tariff state counts as no-charge. The
     * contracts array is not bounds-checked here; getProductView only passes indexes inside it.
     */
    private ProductView createView(int index) {
        ProductStatusRecord[] statuses = getProductStatuses();
        TariffRecord[] tariffs = getTariffTable() == null ? null : getTariffTable().getRecords();
        if (statuses == null || index < 0 || index >= statuses.length
                || tariffs == null || index >= tariffs.length) {
            return null;
        }

        if (StatusConstants.INACTIVE.value().equals(getProductStatuses()[index].getStatus()))  {
            return null;
        }

        if (CardInfoMapper.isNoChargeTariff(getTariffTable().getRecords()[index].getState())) {
            return null;
        }

        ProductView view = new ProductView();
        view.setContract(getContracts()[index]);
        view.setStatus(getProductStatuses()[index].getStatus());
        return view;
    }

    /**
     * Uses Objects.equals, so a null productId matches the first contract without a product id.
     * Only the first match is passed to createView, and if that returns null the search does not
     * continue.
     */
    public final ProductView getProductView(Integer productId) {
        ContractRecord[] list = getContracts();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                if (Objects.equals(list[i].getProductId(), productId)) {
                    return createView(i);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * A missing table, or a count of zero or less, counts as valid. The loop stops at count or at
     * the end of either array. Counts below 12 always pass. For parsed data the count is a 4-bit
     * value, so only counts of 12 to 15 also require checkedIndex to be set and non-negative.
     */
    public boolean validateContracts(int month) {
        TariffTable table = getTariffTable();
        if (table == null) {
            return true;
        }
        Integer count = table.getCount();
        if (count != null && count > 0) {
            TariffRecord[] records = table.getRecords();
            ContractRecord[] list = getContracts();
            for (int index = 0; index < count && records != null && index < records.length
                    && list != null && index < list.length; index++) {
                checkContract(list[index], records[index], index, month);
            }
            if (count < 12) {
                return true;
            }
            Integer checked = checkedIndex;
            return checked != null && checked >= 0;
        }
        return true;
    }

    /**
     * Parse event.
     *
     * @return the event
     * @throws Throwable the parse exception
     */
    private EventRecord parseEvent(String data, RecordKind type, Integer status) throws Throwable {
        // Empty input yields a blank event. The contract pointer is read only when its 4-bit
        // bitmap is present, and passengers, custom data and notes are each gated by their own
        // length or bitmap.
        EventRecord event = new EventRecord();
        if (ArrayJoiner.isEmpty(data)) {
            return event;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)), 28);
        event.setTimestamp(reader.readInt(28));
        event.setEventDate(reader.readInt(14));
        event.setEventTime(reader.readInt(11));
        event.setEventCode(reader.readInteger(8));
        event.setServiceProvider(reader.readInteger( 24));
        event.setContractPointerBitmap(reader.readInteger(4));
        if(event.getContractPointerBitmap() != null) {
            event.setContractPointer(reader.readInt(3));
        }
        event.setEventType(reader.readInteger(8));
        event.setLocationId(reader.readInteger(16));
        event.setLocationGate(reader.readInteger(8));
        event.setDeviceId(reader.readInteger(24));
        event.setRouteNumber(reader.readInteger(16));
        event.setRouteVariant(reader.readInteger(16));
        event.setJourneyRun(reader.readInteger(8));
        event.setVehicleId(reader.readInteger(24));
        event.setVehicleType(reader.readInteger(16));
        event.setLocationType(reader.readInteger(8));
        event.setEmployeeId(reader.readInteger(16));
        event.setLocationReference(reader.readInteger(16));
        event.setInterchangeCount(reader.readInteger(8));
        event.setPassengerCount(reader.readInteger(5));
        event.setPassengerLength(reader.readInteger(8));
        if(event.getPassengerLength() !=null) {
            event.setPassengers(reader.readMasked(event.getPassengerLength(), 7));
        }

        event.setCustomDataBitmap(reader.readInteger(8));
        if(event.getCustomDataBitmap() != null) {
            event.setCustomDataLength(reader.readInt(8));
            event.setCustomData(reader.readMasked(event.getCustomDataLength(), 8));
        }

        event.setResult(reader.readInteger(8));
        event.setFirstStampTime(reader.readInteger(16));
        event.setFirstLocationId(reader.readInteger(16));
        event.setFirstRouteNumber(reader.readInteger(16));
        event.setTransferCode(reader.readInteger(16));
        event.setFareAmount(reader.readInteger(16));
        event.setFareType(reader.readInteger(4));
        event.setNotesLength(reader.readInteger(8));
        if(event.getNotesLength() != null) {
            event.setNotes(reader.readMasked(event.getNotesLength(), 8));
        }

        event.setPayloadLength(reader.readInteger(8));
        if(event.getPayloadLength() !=null) {
            event.setPayload(reader.readMasked(event.getPayloadLength(), 8));
            // The payload goes to the detail for this kind. TARIFF and EVENT get the payload as
            // read; CONTRACT first hex-decodes it and also passes whether status equals the DONE
            // process status. Any other kind leaves the payload unprocessed.
            switch (type) {
                case TARIFF:
                    event.getTariffDetail().load(event.getPayload());
                    break;

                case CONTRACT:
                    event.getContractDetail().load(HexDecoder.decode(event.getPayload()), ProcessStatus.DONE.value().equals(status));
                    break;

                case EVENT:
                    event.getEventDetail().load(event.getPayload());
                    break;

                default:
                    break;
            }
        }
        return event;
    }

    /**
     * Both records are always replaced. Their fields are read back to back from one reader, so the
     * environment's 46 bits must come before the access fields.
     */
    private void parseEnvironment(String data) throws Throwable {
        environment = new EnvironmentRecord();
        access = new AccessRecord();
        if (ArrayJoiner.isEmpty(data)) {
            return;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)), 28);
        environment.setVersionNumber(reader.readInt(2));
        environment.setCountryCode(reader.readInt(8));
        environment.setIssuerId(reader.readInt(18));
        environment.setNetworkId(reader.readInt(18));

        access.setVersionNumber(reader.readInt(2));
        access.setEnabled(reader.readInt(1));
        access.setAccessCode(reader.readInt(8));
        access.setAreaId(reader.readInt(18));
    }

    private void parseServiceTable(String data) throws Throwable {
        serviceTable = new ServiceTable();
        if (ArrayJoiner.isEmpty(data)) {
            return;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)));
        // The entry count is 4 bits, so at most 15 entries. Each entry skips 3 bits before its
        // 3-bit event type.
        int size = reader.readInt(4);
        serviceTable.setCount(size);
        ServiceEntry[] entries = new ServiceEntry[size];
        for (int index = 0; index < size; ++index) {
            entries[index] = new ServiceEntry();
            reader.skip(3);
            entries[index].setEventType(reader.readInt(3));
            entries[index].setProcessState(reader.readInteger(24));
            entries[index].setEventCode(reader.readInteger(16));
            entries[index].setFileId(reader.readInt(4));
            entries[index].setRecordNumber(reader.readInt(4));
            entries[index].setOptions(reader.readInteger(4));
        }
        serviceTable.setEntries(entries);
    }

    /**
     * tariffTable is always replaced, but indexes is allocated only when data is non-empty, so it
     * keeps its previous value, null after parse, for an empty contract list.
     */
    private void parseTariffTable(String data) throws Throwable {
        tariffTable = new TariffTable();
        if (ArrayJoiner.isEmpty(data)) {
            return;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)));
        int size = reader.readInt(4);
        tariffTable.setCount(size);
        TariffRecord[] records = new TariffRecord[size];
        indexes = new int[size];
        for (int index = 0; index < size; ++index) {
            records[index] = new TariffRecord();
            records[index].setState(reader.readInt(17));
            records[index].setChargeType(reader.readInt(1));
            records[index].setSaleType(reader.readInt(2));
            records[index].setPointer(reader.readInt(4));
            // Converts the 1-based 4-bit pointer to a zero-based position: pointer 1 gives 0, and
            // pointer 0 gives -1.
            indexes[index] = records[index].getPointer() - 1;
        }
        tariffTable.setRecords(records);
    }

    public void setMainEvent(EventRecord e) {
        this.mainEvent = e;
    }

    /**
     * Returns the code of the first block whose code ResultCodes recognizes, or null when there
     * are no blocks or none match. With pre set, matching blocks whose flags have bit 0 set are
     * passed over in favour of later ones.
     */
    private Integer findCode(boolean pre) {
        BlockRecord[] rs = header.getBlocks();
        if (rs != null && rs.length > 0) {
            for (BlockRecord r : rs) {
                if (ResultCodes.isKnown(r.getCode())) {
                    if (pre && DateUtils.isFlagSet(r.getFlags(), 0)) {
                        continue;
                    }
                    return r.getCode();
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * All four records are created before the empty check, so header, counter and purse are
     * non-null even when the file is empty.
     */
    private void parseLoyalty(String data) throws Throwable {
        loyalty = new LoyaltyRecord();
        counter = new CounterRecord();
        header = new ApplicationHeader();
        purse = new PurseRecord();

        if (ArrayJoiner.isEmpty(data)) {
            return;
        }

        BitReader reader = BitReader.create(HexDecoder.toBits(HexDecoder.decode(data)), 7);
        loyalty.setVersionNumber(reader.readInt(7));
        // Only the low four bits are tested: a version of 16 passes because 16 & 15 is 0, while 17
        // throws.
        if ((loyalty.getVersionNumber() & 0b00001111) > 0) {
            throw new RuntimeException(Command.decode(""));
        } else {
            loyalty.setPresenceBits(reader.readInt(6));
            loyalty.setNetworkId(reader.readInteger(24));
            loyalty.setIssuerId(reader.readInteger(16));
            loyalty.setEndDate(reader.readInteger(14));
            loyalty.setPayMethod(reader.readInt(2));
            loyalty.setRestrictions(reader.readInt(16));
            loyalty.setAuthKey(reader.readInt(16));
        }

        int restrictions = loyalty.getRestrictions();
        // Any positive restrictions value aborts parsing; counter, header and purse are read only
        // when it is zero or less.
        if (restrictions > 0) {
            throw new RuntimeException(MessageDecoder.decode(""));
        } else {
            counter.setCount(reader.readInt(3));
            counter.setValues(reader.readScaled(counter.getCount(), 12));
            readHeader(reader);
            // A single presence flag gates the max amount, min amount and expiry date, while the
            // enabled bit is read in every case. Each amount is 15 bits plus a 1-bit unit that
            // scaleAmount applies.
            boolean[] flags = reader.readFlags(1);
            purse.setEnabled(reader.readInt(1));
            if(flags[0]) {
                int maxAmount = reader.readInt(15);
                int maxUnit = reader.readInt(1);
                purse.setMaxAmount(scaleAmount(maxAmount, maxUnit));

                int minAmount = reader.readInt(15);
                int minUnit = reader.readInt(1);
                purse.setMinAmount(scaleAmount(minAmount, minUnit));

                purse.setExpiryDate(reader.readInt(14));
            }
        }
    }

    /**
     * Concatenates every component between separator strings from the two decoders, using
     * deepToString for the record arrays and Arrays.toString for indexes.
     */
    @Override
    public String toString() {
        return MessageDecoder.decode("") + getContext() + Command.decode("")
                + getEnvironment() + MessageDecoder.decode("") + getAccess() + Command.decode("")
                + Arrays.deepToString(getContracts()) + MessageDecoder.decode("") + getContract() + Command.decode("")
                + getTariffTable() + MessageDecoder.decode("") + Arrays.deepToString(getProductStatuses())
                + Command.decode("") + getLoyalty() + MessageDecoder.decode("") + getCounter() + Command.decode("")
                + getHeader() + MessageDecoder.decode("") + getPurse() + Command.decode("")
                + Arrays.deepToString(getEvents()) + MessageDecoder.decode("") + Arrays.deepToString(getContractEvents())
                + Command.decode("") + Arrays.deepToString(getDisplays()) + MessageDecoder.decode("")
                + Arrays.deepToString(getEventArray()) + Command.decode("") + getServiceTable() + MessageDecoder.decode("")
                + getApplication() + Command.decode("") + getFirstEvent() + MessageDecoder.decode("") + getMainEvent()
                + Command.decode("") + getFirstContractEvent() + MessageDecoder.decode("") + getBalanceValue()
                + Command.decode("")+ getTicketCode() + MessageDecoder.decode("")
                + getRawData() + Command.decode("") + getSerial() + MessageDecoder.decode("") + getPrimaryProduct() + Command.decode("")
                + Arrays.toString(getIndexes()) + MessageDecoder.decode("") + getCheckedIndex() + Command.decode("");
    }
}
