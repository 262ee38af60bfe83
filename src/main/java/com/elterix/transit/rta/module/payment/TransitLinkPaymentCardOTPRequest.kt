/*
 * Request for a one-time code before linking a payment card, made from a mobile number, a region
 * code and a link token.
 */
package com.elterix.transit.rta.module.payment

import com.elterix.transit.rta.module.transit.TransitRequest

class TransitLinkPaymentCardOTPRequest private constructor(val mobile: String, val regionCode: String, val linkToken: String) : TransitRequest() {
    override fun checkParams() = true

    class Builder {
        private var mobile = ""
        private var regionCode = ""
        private var linkToken = ""

        fun setMobile(mobile: String) = apply { this.mobile = mobile }

        fun setRegionCode(regionCode: String) = apply { this.regionCode = regionCode }

        fun setLinkPaymentCardToken(linkToken: String) = apply { this.linkToken = linkToken }

        /**
         * Any field left unset is sent as an empty string, because build() and checkParams()
         * refuse nothing.
         */
        fun build() = TransitLinkPaymentCardOTPRequest(mobile, regionCode, linkToken)
    }
}
