/*
 * Holds the NFC tag of the card to link. TransitPayment reads that tag and fills cardNumber before
 * the request is sent.
 */
package com.elterix.transit.rta.module.payment

import android.nfc.Tag
import com.elterix.transit.rta.module.transit.TransitRequest
import com.elterix.transit.rta.module.transit.TransitResponse

/**
 * Sends the number of the card read from [tag]
 */
class TransitLinkPaymentCardTokenRequest private constructor(@Transient val tag: Tag?) : TransitRequest() {
    /**
     * Null until TransitPayment.getLinkPaymentCardToken stores the number read from the tag.
     */
    var cardNumber: String? = null

    override fun checkParams() = true

    class Builder {
        private var tag: Tag? = null

        fun setTag(tag: Tag) = apply { this.tag = tag }

        fun build() = TransitLinkPaymentCardTokenRequest(tag)
    }
}

data class TransitLinkPaymentCardTokenResponse(val linkToken: String?, val cardNumber: String?) : TransitResponse()
