/*
 * Last unlink step, carrying the card number, the one-time code and the unlink token. The setters
 * can be called in any order, and any unset field stays an empty string that checkParams()
 * accepts.
 */
package com.elterix.transit.rta.module.payment

import com.elterix.transit.rta.module.transit.TransitRequest

class TransitUnlinkPaymentCardRequest private constructor(val cardNumber: String, val otpCode: String, val unlinkToken: String) : TransitRequest() {
    override fun checkParams() = true

    class Builder {
        private var cardNumber = ""
        private var otpCode = ""
        private var unlinkToken = ""

        fun setCardNumber(cardNumber: String) = apply { this.cardNumber = cardNumber }

        fun setOTPCode(otpCode: String) = apply { this.otpCode = otpCode }

        fun setUnlinkPaymentCardToken(unlinkToken: String) = apply { this.unlinkToken = unlinkToken }

        fun build() = TransitUnlinkPaymentCardRequest(cardNumber, otpCode, unlinkToken)
    }
}
