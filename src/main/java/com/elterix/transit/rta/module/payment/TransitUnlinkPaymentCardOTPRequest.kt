/*
 * First step of unlinking a card: asks for a one-time code for a card, identified by mobile
 * number, region code and card number.
 */
package com.elterix.transit.rta.module.payment

import com.elterix.transit.rta.module.transit.TransitRequest
import com.elterix.transit.rta.module.transit.TransitResponse

class TransitUnlinkPaymentCardOTPRequest private constructor(val mobile: String, val regionCode: String, val cardNumber: String) : TransitRequest() {
    override fun checkParams() = true

    class Builder {
        private var mobile = ""
        private var regionCode = ""
        private var cardNumber = ""

        fun setMobile(mobile: String) = apply { this.mobile = mobile }

        fun setRegionCode(regionCode: String) = apply { this.regionCode = regionCode }

        fun setCardNumber(cardNumber: String) = apply { this.cardNumber = cardNumber }

        /**
         * No field is required, and checkParams() always returns true.
         */
        fun build() = TransitUnlinkPaymentCardOTPRequest(mobile, regionCode, cardNumber)
    }
}

/**
 * Both fields are nullable, so unlinkToken has to be checked before it is passed to
 * TransitUnlinkPaymentCardRequest.
 */
data class TransitUnlinkPaymentCardOTPResponse(val unlinkToken: String?, val cardNumber: String?) : TransitResponse()
