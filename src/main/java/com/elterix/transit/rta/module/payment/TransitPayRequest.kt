/*
 * Pairs a card's NFC tag with a transaction number for TransitPayment.requestPayment. The tag is
 * transient, so Gson's default settings leave it out of getBody's JSON.
 */
package com.elterix.transit.rta.module.payment

import android.nfc.Tag
import com.elterix.transit.rta.module.transit.TransitRequest

class TransitPayRequest private constructor(@Transient val tag: Tag?, val transactionNo: String) : TransitRequest() {
    override fun checkParams() = true

    class Builder {
        private var tag: Tag? = null
        private var transactionNo = ""

        fun setTag(tag: Tag) = apply { this.tag = tag }

        fun setTransactionNo(transactionNo: String) = apply { this.transactionNo = transactionNo }

        fun build() = TransitPayRequest(tag, transactionNo)
    }
}
