/*
 * Request for the payment cards tied to a mobile number and region code. The response list is
 * nullable, and each card may lack a balance.
 */
package com.elterix.transit.rta.module.payment

import com.elterix.transit.rta.module.transit.TransitPhysicalCard
import com.elterix.transit.rta.module.transit.TransitRequest
import com.elterix.transit.rta.module.transit.TransitResponse

class TransitPaymentCardListRequest private constructor(val mobile: String, val regionCode: String) : TransitRequest() {
    override fun checkParams() = true

    class Builder {
        private var mobile = ""
        private var regionCode = ""

        fun setMobile(mobile: String) = apply { this.mobile = mobile }

        fun setRegionCode(regionCode: String) = apply { this.regionCode = regionCode }

        /**
         * Unset fields stay empty strings, which both build() and checkParams() accept.
         */
        fun build() = TransitPaymentCardListRequest(mobile, regionCode)
    }
}

data class TransitPaymentCardListResponse(val cardList: List<TransitPhysicalCard>?) : TransitResponse()
