/*
 * Last step of linking a payment card: carries the one-time code and the link token, both
 * defaulting to empty strings that checkParams() accepts.
 */
package com.elterix.transit.rta.module.payment

import com.elterix.transit.rta.module.transit.TransitRequest

class TransitLinkPaymentCardRequest private constructor(val otpCode: String, val linkToken: String) : TransitRequest() {
    override fun checkParams() = true

    class Builder {
        private var otpCode = ""
        private var linkToken = ""

        fun setOTPCode(otpCode: String) = apply { this.otpCode = otpCode }

        fun setLinkPaymentCardToken(linkToken: String) = apply { this.linkToken = linkToken }

        fun build() = TransitLinkPaymentCardRequest(otpCode, linkToken)
    }
}
