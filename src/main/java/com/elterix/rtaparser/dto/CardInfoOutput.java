/*
 * Holds a set of boxed values plus three arrays of nested records, exposed as a mutable bean.
 * Callers create an instance, fill it through setters and read it back through getters. Nothing
 * here validates or derives values, and any field not set stays null. Every constructor, including
 * those of the three static nested classes, first calls ExpiryCheck.isExpired with one fixed Date
 * and throws a checked Throwable when it reports true, so construction can fail and callers must
 * handle Throwable. toString output is built from the getters in field declaration order, joined
 * by strings from static decodeString methods, one of which this class supplies itself.
 */
package com.elterix.rtaparser.dto;

import com.elterix.rtaparser.card.DisplaySeparators;
import com.elterix.rtaparser.text.MessageDecoder;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Arrays;
import java.util.Date;

/**
 * Plain mutable holder with no checks: each setter stores exactly what it receives, null included,
 * and each getter returns it unchanged, so toString and any other reader see only the value last
 * set.
 */
public class CardInfoOutput {

    /**
     * Every field is a boxed type or an array, so each starts as null until its setter runs, and
     * toString then prints the text null in that field's slot.
     */
    private Long cardNumber;
    private Integer cardType;
    private Integer profileNumberForClientConcessionType;
    private String cardExpiryDate;
    private Integer cardStatus;
    private Integer cardUnblockingSequenceNumber;
    private Integer cardClassType;
    private Integer purseBalance;
    private Integer purseStatus;
    private Integer purseUnblockingSequenceNumber;
    private Boolean autoReloadActive;
    private Integer autoReloadAmount;
    private String autoReloadExpiryDate;
    private Boolean rtaProductAutoRenew;
    /**
     * The three arrays are stored and returned by reference, not copied, so changing an array's
     * elements after passing it to a setter, or after getting it, changes what this object holds
     * and prints.
     */
    private BeanPurseLogData[] beanPurseLogData;
    private BeanEventLogData[] beanEventLogData;
    private BeanContractData[] beanContractData;
    /**
     * ctsn and etsn are used as they stand; the nested records reuse the names, BeanEventLogData
     * holding its own ctsn and BeanPurseLogData its own etsn.
     */
    private Integer ctsn;
    private Integer etsn;
    private String lastTransactionEventDate;
    private Integer lastTransactionDeviceId;
    private Boolean moreSpace;

    // Refuses construction once the expiry date has passed.
    public CardInfoOutput() throws Throwable {
        // A new Date is built from the same millisecond literal on each call. When isExpired
        // returns false the constructor ends here with every field null; otherwise the throw below
        // runs and no instance reaches the caller.
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        // Throwable is checked, so every new CardInfoOutput() must sit in code that catches or
        // declares Throwable; the message text comes from ContactlessCardHeaderInfoInput's
        // decoder.
        throw new Throwable(ContactlessCardHeaderInfoInput.decodeString(""));
    }

    public BeanPurseLogData[] getBeanPurseLogData() {
        return beanPurseLogData;
    }

    public Integer getPurseBalance() {
        return purseBalance;
    }

    public Long getCardNumber() {
        return cardNumber;
    }

    /**
     * The parameter named datum is stored into purseUnblockingSequenceNumber unchanged;
     * setPurseStatus and setCardUnblockingSequenceNumber use the same parameter name.
     */
    public void setPurseUnblockingSequenceNumber(Integer datum) {
        this.purseUnblockingSequenceNumber = datum;
    }

    public void setCardNumber(Long cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setAutoReloadExpiryDate(String autoReloadExpiryDate) {
        this.autoReloadExpiryDate = autoReloadExpiryDate;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public void setEtsn(Integer etsn) {
        this.etsn = etsn;
    }

    public void setProfileNumberForClientConcessionType(Integer profileNumberForClientConcessionType) {
        this.profileNumberForClientConcessionType = profileNumberForClientConcessionType;
    }

    public void setMoreSpace(Boolean moreSpace) {
        this.moreSpace = moreSpace;
    }

    public void setLastTransactionDeviceId(Integer lastTransactionDeviceId) {
        this.lastTransactionDeviceId = lastTransactionDeviceId;
    }

    public void setCtsn(Integer ctsn) {
        this.ctsn = ctsn;
    }

    public BeanEventLogData[] getBeanEventLogData() {
        return beanEventLogData;
    }

    public Boolean getRtaProductAutoRenew() {
        return rtaProductAutoRenew;
    }

    public void setPurseStatus(Integer datum) {
        this.purseStatus = datum;
    }

    public void setLastTransactionEventDate(String lastTransactionEventDate) {
        this.lastTransactionEventDate = lastTransactionEventDate;
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public Integer getCtsn() {
        return ctsn;
    }

    public void setCardUnblockingSequenceNumber(Integer datum) {
        this.cardUnblockingSequenceNumber = datum;
    }

    @Override
    public String toString() {
        // Inserting at offset 0 of a fresh StringBuilder acts as a first append. The 22 values
        // follow field declaration order from cardNumber to moreSpace, placed between 23
        // separators that alternate strictly between the DisplaySeparators and
        // ContactlessCardHeaderInfoInput decoders, starting and ending with DisplaySeparators.
        // Adding, removing or reordering a field means keeping both that order and the alternation
        // in step. The arrays go through Arrays.deepToString, which prints null for an unset array
        // and otherwise calls each element's own toString, so the nested record formats appear
        // inline.
        return new StringBuilder().insert(0, DisplaySeparators.decodeString("")).append(getCardNumber())
                .append(ContactlessCardHeaderInfoInput.decodeString("")).append(getCardType())
                .append(DisplaySeparators.decodeString(""))
                .append(getProfileNumberForClientConcessionType())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getCardExpiryDate()).append(DisplaySeparators.decodeString("")).append(getCardStatus())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getCardUnblockingSequenceNumber()).append(DisplaySeparators.decodeString(""))
                .append(getCardClassType())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getPurseBalance()).append(DisplaySeparators.decodeString("")).append(getPurseStatus())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getPurseUnblockingSequenceNumber()).append(DisplaySeparators.decodeString(""))
                .append(getAutoReloadActive())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getAutoReloadAmount()).append(DisplaySeparators.decodeString(""))
                .append(getAutoReloadExpiryDate())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getRtaProductAutoRenew()).append(DisplaySeparators.decodeString(""))
                .append(Arrays.deepToString(getBeanPurseLogData()))
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(Arrays.deepToString(getBeanEventLogData())).append(DisplaySeparators.decodeString(""))
                .append(Arrays.deepToString(getBeanContractData()))
                .append(ContactlessCardHeaderInfoInput.decodeString("")).append(getCtsn())
                .append(DisplaySeparators.decodeString("")).append(getEtsn())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getLastTransactionEventDate()).append(DisplaySeparators.decodeString(""))
                .append(getLastTransactionDeviceId())
                .append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(getMoreSpace()).append(DisplaySeparators.decodeString("")).toString();
    }

    public Integer getEtsn() {
        return etsn;
    }

    public String getLastTransactionEventDate() {
        return lastTransactionEventDate;
    }

    public Integer getCardStatus() {
        return cardStatus;
    }

    public Integer getCardClassType() {
        return cardClassType;
    }

    public void setAutoReloadActive(Boolean autoReloadActive) {
        this.autoReloadActive = autoReloadActive;
    }

    /**
     * Keeps the caller's array itself; a null argument is accepted and later printed as null.
     */
    public void setBeanPurseLogData(BeanPurseLogData[] beanPurseLogData) {
        this.beanPurseLogData = beanPurseLogData;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public void setBeanContractData(BeanContractData[] beanContractData) {
        this.beanContractData = beanContractData;
    }

    public void setAutoReloadAmount(Integer autoReloadAmount) {
        this.autoReloadAmount = autoReloadAmount;
    }

    public Integer getAutoReloadAmount() {
        return autoReloadAmount;
    }

    public void setCardStatus(Integer cardStatus) {
        this.cardStatus = cardStatus;
    }

    public void setPurseBalance(Integer purseBalance) {
        this.purseBalance = purseBalance;
    }

    public Boolean getMoreSpace() {
        return moreSpace;
    }

    public void setBeanEventLogData(BeanEventLogData[] beanEventLogData) {
        this.beanEventLogData = beanEventLogData;
    }

    public void setRtaProductAutoRenew(Boolean rtaProductAutoRenew) {
        this.rtaProductAutoRenew = rtaProductAutoRenew;
    }

    public Integer getPurseStatus() {
        return purseStatus;
    }

    public Integer getCardUnblockingSequenceNumber() {
        return cardUnblockingSequenceNumber;
    }

    public void setCardClassType(Integer cardClassType) {
        this.cardClassType = cardClassType;
    }

    public Integer getProfileNumberForClientConcessionType() {
        return profileNumberForClientConcessionType;
    }

    public Integer getLastTransactionDeviceId() {
        return lastTransactionDeviceId;
    }

    public Integer getCardType() {
        return cardType;
    }

    public Boolean getAutoReloadActive() {
        return autoReloadActive;
    }

    public Integer getPurseUnblockingSequenceNumber() {
        return purseUnblockingSequenceNumber;
    }

    public BeanContractData[] getBeanContractData() {
        return beanContractData;
    }

    public String getAutoReloadExpiryDate() {
        return autoReloadExpiryDate;
    }

    /**
     * Static nested holder of etsn, reloadDateTime, reloadAmount and deviceId; being static it is
     * created without any CardInfoOutput instance, and its constructor runs the same expiry gate.
     */
    public static class BeanPurseLogData {
        private Integer etsn;
        private String reloadDateTime;
        private Integer reloadAmount;
        private Integer deviceId;

        public BeanPurseLogData() throws Throwable {
            if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
                return;
            }
            // The failure message here comes from MessageDecoder instead of the outer class's
            // decoder.
            throw new Throwable(MessageDecoder.decodeString(""));
        }

        public void setDeviceId(Integer deviceId) {
            this.deviceId = deviceId;
        }

        public Integer getDeviceId() {
            return deviceId;
        }

        public String getReloadDateTime() {
            return reloadDateTime;
        }

        @Override
        public String toString() {
            // The four values follow declaration order between five separators that alternate
            // between the Command and MessageDecoder decoders, starting and ending with Command.
            return new StringBuilder()
                    .insert(0, Command.decodeString(""))
                    .append(getEtsn()).append(MessageDecoder.decodeString(""))
                    .append(getReloadDateTime()).append(Command.decodeString(""))
                    .append(getReloadAmount()).append(MessageDecoder.decodeString(""))
                    .append(getDeviceId()).append(Command.decodeString("")).toString();
        }

        public void setReloadDateTime(String reloadDateTime) {
            this.reloadDateTime = reloadDateTime;
        }

        public Integer getEtsn() {
            return etsn;
        }

        public void setReloadAmount(Integer reloadAmount) {
            this.reloadAmount = reloadAmount;
        }

        public Integer getReloadAmount() {
            return reloadAmount;
        }

        public void setEtsn(Integer etsn) {
            this.etsn = etsn;
        }
    }

    /**
     * Static nested holder of eight values; its constructor applies the same expiry gate, with the
     * failure message taken from Command's decoder.
     */
    public static class BeanEventLogData {
        private Integer ctsn;
        private String eventDateTime;
        private Integer eventServiceProvider;
        private Integer deviceId;
        private Integer eventCode;
        private Integer eventLocationId;
        private Integer eventPurseVariationOnTravel;
        private Integer priceAmount;

        public BeanEventLogData() throws Throwable {
            if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
                return;
            }
            throw new Throwable(Command.decodeString(""));
        }

        public Integer getCtsn() {
            return ctsn;
        }

        public void setEventLocationId(Integer eventLocationId) {
            this.eventLocationId = eventLocationId;
        }

        public void setCtsn(Integer ctsn) {
            this.ctsn = ctsn;
        }

        public Integer getDeviceId() {
            return deviceId;
        }

        public Integer getEventCode() {
            return eventCode;
        }

        public void setDeviceId(Integer deviceId) {
            this.deviceId = deviceId;
        }

        public void setPriceAmount(Integer priceAmount) {
            this.priceAmount = priceAmount;
        }

        public void setEventCode(Integer eventCode) {
            this.eventCode = eventCode;
        }

        public Integer getEventPurseVariationOnTravel() {
            return eventPurseVariationOnTravel;
        }

        public void setEventServiceProvider(Integer eventServiceProvider) {
            this.eventServiceProvider = eventServiceProvider;
        }

        public Integer getPriceAmount() {
            return priceAmount;
        }

        @Override
        public String toString() {
            // Unlike the other toString methods here, every separator comes from
            // Command.decodeString; the eight values follow declaration order between nine
            // separators.
            return new StringBuilder()
                    .insert(0, Command.decodeString(""))
                    .append(getCtsn()).append(Command.decodeString(""))
                    .append(getEventDateTime())
                    .append(Command.decodeString(""))
                    .append(getEventServiceProvider()).append(Command.decodeString(""))
                    .append(getDeviceId()).append(Command.decodeString(""))
                    .append(getEventCode()).append(Command.decodeString(""))
                    .append(getEventLocationId())
                    .append(Command.decodeString(""))
                    .append(getEventPurseVariationOnTravel())
                    .append(Command.decodeString("")).append(getPriceAmount())
                    .append(Command.decodeString("")).toString();
        }

        public void setEventPurseVariationOnTravel(Integer eventPurseVariationOnTravel) {
            this.eventPurseVariationOnTravel = eventPurseVariationOnTravel;
        }

        public Integer getEventServiceProvider() {
            return eventServiceProvider;
        }

        public String getEventDateTime() {
            return eventDateTime;
        }

        public Integer getEventLocationId() {
            return eventLocationId;
        }

        public void setEventDateTime(String eventDateTime) {
            this.eventDateTime = eventDateTime;
        }
    }

    /**
     * Static nested holder of seventeen values; its expiry gate takes the failure message from the
     * outer class's own decodeString.
     */
    public static class BeanContractData {
        private Integer contractListTariff;
        private Integer productCode;
        private Integer productId;
        private Integer productProvider;
        private Integer contractDeviceId;
        private Integer productStatus;
        private Integer productUnblockingSequenceNumber;
        private String productValidityStartDate;
        private String productValidityEndDate;
        private Boolean productIsUsed;
        private Integer productPriceAmount;
        private String productSaleDateTime;
        private Integer productZoneValidity;
        private Integer productPassengerClass;
        private Boolean productAutoRenew;
        private String productAutoRenewExpiryDate;
        private Boolean productAutoRenewed;

        public BeanContractData() throws Throwable {
            if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
                return;
            }
            // Calling CardInfoOutput.decodeString needs no outer instance because the method is
            // static.
            throw new Throwable(CardInfoOutput.decodeString(""));
        }

        public Integer getProductProvider() {
            return productProvider;
        }

        public Boolean getProductAutoRenew() {
            return productAutoRenew;
        }

        public void setContractDeviceId(Integer contractDeviceId) {
            this.contractDeviceId = contractDeviceId;
        }

        public void setProductZoneValidity(Integer productZoneValidity) {
            this.productZoneValidity = productZoneValidity;
        }

        public Integer getContractListTariff() {
            return contractListTariff;
        }

        public void setProductValidityStartDate(String productValidityStartDate) {
            this.productValidityStartDate = productValidityStartDate;
        }

        public void setProductUnblockingSequenceNumber(Integer productUnblockingSequenceNumber) {
            this.productUnblockingSequenceNumber = productUnblockingSequenceNumber;
        }

        public String getProductSaleDateTime() {
            return productSaleDateTime;
        }

        public String getProductAutoRenewExpiryDate() {
            return productAutoRenewExpiryDate;
        }

        public Integer getProductPriceAmount() {
            return productPriceAmount;
        }

        public Boolean getProductIsUsed() {
            return productIsUsed;
        }

        public void setProductAutoRenewed(Boolean productAutoRenewed) {
            this.productAutoRenewed = productAutoRenewed;
        }

        public void setProductAutoRenewExpiryDate(String productAutoRenewExpiryDate) {
            this.productAutoRenewExpiryDate = productAutoRenewExpiryDate;
        }

        public void setProductCode(Integer productCode) {
            this.productCode = productCode;
        }

        public void setProductPassengerClass(Integer productPassengerClass) {
            this.productPassengerClass = productPassengerClass;
        }

        public Integer getProductZoneValidity() {
            return productZoneValidity;
        }

        public void setProductProvider(Integer productProvider) {
            this.productProvider = productProvider;
        }

        public void setProductId(Integer productId) {
            this.productId = productId;
        }

        public Integer getProductCode() {
            return productCode;
        }

        @Override
        public String toString() {
            // Every separator comes from CardInfoOutput.decodeString; the seventeen values follow
            // declaration order, from contractListTariff to productAutoRenewed, between eighteen
            // separators.
            return new StringBuilder()
                    .insert(0, CardInfoOutput.decodeString(""))
                    .append(getContractListTariff()).append(CardInfoOutput.decodeString(""))
                    .append(getProductCode()).append(CardInfoOutput.decodeString(""))
                    .append(getProductId()).append(CardInfoOutput.decodeString(""))
                    .append(getProductProvider()).append(CardInfoOutput.decodeString(""))
                    .append(getContractDeviceId()).append(CardInfoOutput.decodeString(""))
                    .append(getProductStatus())
                    .append(CardInfoOutput.decodeString(""))
                    .append(getProductUnblockingSequenceNumber())
                    .append(CardInfoOutput.decodeString(""))
                    .append(getProductValidityStartDate())
                    .append(CardInfoOutput.decodeString(""))
                    .append(getProductValidityEndDate()).append(CardInfoOutput.decodeString(""))
                    .append(getProductIsUsed()).append(CardInfoOutput.decodeString(""))
                    .append(getProductPriceAmount()).append(CardInfoOutput.decodeString(""))
                    .append(getProductSaleDateTime()).append(CardInfoOutput.decodeString(""))
                    .append(getProductZoneValidity())
                    .append(CardInfoOutput.decodeString(""))
                    .append(getProductPassengerClass())
                    .append(CardInfoOutput.decodeString("")).append(getProductAutoRenew())
                    .append(CardInfoOutput.decodeString(""))
                    .append(getProductAutoRenewExpiryDate())
                    .append(CardInfoOutput.decodeString(""))
                    .append(getProductAutoRenewed()).append(CardInfoOutput.decodeString("")).toString();
        }

        public String getProductValidityStartDate() {
            return productValidityStartDate;
        }

        public String getProductValidityEndDate() {
            return productValidityEndDate;
        }

        public Boolean getProductAutoRenewed() {
            return productAutoRenewed;
        }

        public Integer getProductPassengerClass() {
            return productPassengerClass;
        }

        public void setProductPriceAmount(Integer productPriceAmount) {
            this.productPriceAmount = productPriceAmount;
        }

        public Integer getProductId() {
            return productId;
        }

        public void setContractListTariff(Integer contractListTariff) {
            this.contractListTariff = contractListTariff;
        }

        public void setProductSaleDateTime(String productSaleDateTime) {
            this.productSaleDateTime = productSaleDateTime;
        }

        public void setProductAutoRenew(Boolean productAutoRenew) {
            this.productAutoRenew = productAutoRenew;
        }

        public Integer getProductUnblockingSequenceNumber() {
            return productUnblockingSequenceNumber;
        }

        public void setProductStatus(Integer productStatus) {
            this.productStatus = productStatus;
        }

        public void setProductIsUsed(Boolean productIsUsed) {
            this.productIsUsed = productIsUsed;
        }

        public void setProductValidityEndDate(String productValidityEndDate) {
            this.productValidityEndDate = productValidityEndDate;
        }

        public Integer getProductStatus() {
            return productStatus;
        }

        public Integer getContractDeviceId() {
            return contractDeviceId;
        }
    }

    // Decodes a string whose characters were XOR-ed alternately with two keys, starting from the last character.
    public static String decodeString(String encoded) {
        // lastKey applies to the final character and to every second position counting back from
        // it, and otherKey to the positions between. Because XOR is its own inverse, running the
        // method on its own output returns the original input.
        int lastKey = 9;
        int otherKey = 65;
        // A null argument throws NullPointerException here, before any array is made.
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        // Each pass handles one pair moving left: the current index with lastKey, then the one
        // before it with otherKey. With length 5, indices 4, 2 and 0 use lastKey and 3 and 1 use
        // otherKey, and at index 0 previous is -1, so the break ends the loop. With length 4,
        // indices 3 and 1 use lastKey and 2 and 0 use otherKey, then index becomes -1 and the loop
        // condition fails. So index 0 takes lastKey for odd lengths and otherKey for even ones.
        while (index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            decoded[index] = (char) (current ^ lastKey);
            // Without this break an odd length would go on to call charAt(-1) and throw
            // StringIndexOutOfBoundsException.
            if (previous < 0) {
                break;
            }
            // The index is moved two places left before the otherKey write, but that write uses
            // previous, so the pair is still completed.
            index = previous - 1;
            decoded[previous] = (char) (encoded.charAt(previous) ^ otherKey);
        }
        return new String(decoded);
    }

    /**
     * Alias that delegates to decodeString and gives identical results.
     */
    public static String decode(String encoded) {
        return decodeString(encoded);
    }
}
