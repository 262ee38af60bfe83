/*
 * Builds the request that generates a transit order. The account and order type are fixed at
 * construction, and the order type picks the API path passed to the superclass. The optional
 * nested objects carry card, top-up, person, product, refund and order details. checkParams
 * validates the account and then runs the checks of four nested objects, and getBody serializes
 * the whole object to JSON with Gson.
 */
package com.elterix.transit.rta.api

import com.google.gson.Gson
import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.TransitOrderType
import com.elterix.transit.rta.TransitProductZoneType
import com.elterix.transit.rta.configuration.TransitConfiguration
import com.elterix.transit.rta.module.transit.TransitRequest

class GenerateOrderRequest(
        val account: String,
        val orderType: TransitOrderType?,
        var paymentChannel: Int?
) : GenerateWithOEMRequest(orderType.toApiPath()) {
    var amount: Int = 0
    var cardInfo: CardInfo? = null
    var topupInfo: TopupInfo? = null
    var personProfile: PersonProfile? = null
    var productInfo: ProductInfo? = null
    var refundInfo: RefundInfo? = null
    var orderInfo: OrderInfo? = null

    override fun checkParams(): Boolean {
        // isBlank also rejects whitespace-only accounts such as "  ", not just "".
        if (account.isBlank()) {
            throw TransitException(TransitErrorCode.ERROR_PARAMS, Transit.context.getString(R.string.transit_sdk_error_param_account_blank))
        }
        // Null nested objects are skipped by the safe calls, and their Boolean results are
        // ignored, so only an exception thrown from a nested check stops validation.
        cardInfo?.checkParams()
        topupInfo?.checkParams()
        productInfo?.checkParams()
        personProfile?.checkParams()
        return true
    }

    override fun getHeader(): Map<String, String> = mapOf(
        "x-snbps-account-id" to account,
        "x-snbps-cplc" to (TransitConfiguration.getCPLC() ?: "")
    )

    override fun getBody(gson: Gson): String {
        // Serializes this object's fields, nested objects included; under Gson's default settings,
        // null fields such as an unset refundInfo are left out of the JSON.
        return gson.toJson(this)
    }

    data class TopupInfo(
            val amount: Int = 0
    ) : TransitRequest() {

        /**
         * Every nested checkParams in this class returns true without inspecting its fields.
         */
        override fun checkParams(): Boolean {
            return true
        }

    }

    data class CardInfo(
            val cardNumber: String = "",
            val cardFee: Int = 0,
            val serverFee: Int = 0,
            val surcharge: Int = 0,
            val imageInfo: ImageInfo? = null,
            val pin: String? = null
    ) : TransitRequest() {


        override fun checkParams(): Boolean {
            return true
        }

    }

    data class ImageInfo(
            val designId: String? = null,
            val designFee: Int = 0
    ) : TransitRequest() {


        override fun checkParams(): Boolean {
            return true
        }

    }

    data class PersonProfile(val fullName: String = "", val mobile: String = "", val email: String = "", val referenceId: String? = null) : TransitRequest() {


        override fun checkParams(): Boolean {
            return true
        }

    }

    data class RefundInfo(val transferCardNumber: String? = null, val reason: String? = null) : TransitRequest() {


        override fun checkParams(): Boolean {
            return true
        }

    }

    /**
     * code, zoneType and zoneValidity have no defaults, so callers must supply them.
     */
    data class ProductInfo(
            val code: Int,
            val zoneType: TransitProductZoneType,
            val zoneValidity: String,
            val effectiveDate: String?,
            val expiryDate: String?,
            val price: Int = 0,
            val surcharge: Int = 0
    ) : TransitRequest() {


        override fun checkParams(): Boolean {
            return true
        }

    }

    data class OrderInfo(val orderNumber: String) : TransitRequest() {


        override fun checkParams(): Boolean {
            return true
        }

    }
}
