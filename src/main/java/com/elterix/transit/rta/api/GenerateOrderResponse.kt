/*
 * Holds the server's reply to an order-creation request and turns it into an order-specific
 * response object. The reply carries an order number, an order type and either a payment block or
 * a refund block. buildResponse first checks the reply with checkResponse, then chooses the
 * concrete TransitResponse subclass from the order type. Payment-type orders read from paymentInfo
 * and refund orders read from refundInfo, and the other block is ignored. A missing block becomes
 * null fields in the result rather than an error.
 */
package com.elterix.transit.rta.api

import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.TransitOrderType
import com.elterix.transit.rta.TransitPaymentChannel
import com.elterix.transit.rta.TransitRefundChannel
import com.elterix.transit.rta.module.TransitBean
import com.elterix.transit.rta.module.transit.TransitApplyPersonalCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitParkingCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitPhysicalTopupOrderResponse
import com.elterix.transit.rta.module.transit.TransitPurchaseProductOrderResponse
import com.elterix.transit.rta.module.transit.TransitRefundCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitRefundPersonalCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitRegisterAnonymousCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitRenewPersonalCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitResponse
import com.elterix.transit.rta.module.transit.TransitRestoreCardOrderResponse

/**
 * Every field defaults to null, so an instance can be built with any subset of them; checkResponse
 * is the only place that requires the order number and type.
 */
data class GenerateOrderResponse(
    val orderNumber: String? = null,
    val orderType: TransitOrderType? = null,
    val paymentInfo: PaymentInfo? = null,
    val refundInfo: RefundInfo? = null
) : TransitResponse() {
    /**
     * Used by the top-up, purchase, register, apply, renew, parking and restore branches; parking
     * and restore take the channel and expiry but not the URL.
     */
    data class PaymentInfo(
        val paymentChannel: TransitPaymentChannel,
        val paymentUrl: String,
        val expiryTime: String
    ) : TransitBean

    /**
     * Used only by the two refund branches; refundData and refundDataTimestamp may be null and are
     * passed through unchanged.
     */
    data class RefundInfo(
        val refundChannel: TransitRefundChannel,
        val refundData: String?,
        val refundDataTimestamp: String?,
        val expiryTime: String
    ) : TransitBean

    /**
     * Throws TransitException(ERROR_RESPONSE) when the order number is null, empty or whitespace
     * only (for example "  "), or when the order type is null; when both are present it returns
     * false.
     */
    override fun checkResponse(): Boolean {
        if (orderNumber.isNullOrBlank()) {
            throw TransitException(TransitErrorCode.ERROR_RESPONSE)
        }
        orderType ?: throw TransitException(TransitErrorCode.ERROR_RESPONSE)
        return false
    }

    fun buildResponse(): TransitResponse {
        // Called only for its throwing check and its Boolean result is discarded; once it returns,
        // orderType is non-null, which is why the !! on the next line does not throw.
        checkResponse()
        // The when has no else branch, so it must name every TransitOrderType constant; adding a
        // constant breaks compilation until a branch is added here.
        return when (orderType!!) {
            // The physical and digital variants share one response class, and the original
            // orderType is passed so the result still tells them apart.
            TransitOrderType.TOPUP_PHYSICAL, TransitOrderType.TOPUP_DIGITAL -> {
                TransitPhysicalTopupOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel, paymentInfo?.paymentUrl,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            TransitOrderType.PURCHASE_PRODUCT_PHYSICAL, TransitOrderType.PURCHASE_PRODUCT_DIGITAL -> {
                TransitPurchaseProductOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel, paymentInfo?.paymentUrl,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            TransitOrderType.REGISTER_ANONYMOUS_PHYSICAL, TransitOrderType.REGISTER_ANONYMOUS_DIGITAL -> {
                TransitRegisterAnonymousCardOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel, paymentInfo?.paymentUrl,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            TransitOrderType.APPLY_PERSONAL_PHYSICAL, TransitOrderType.APPLY_PERSONAL_DIGITAL -> {
                TransitApplyPersonalCardOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel, paymentInfo?.paymentUrl,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            TransitOrderType.RENEWAL_PERSONAL_PHYSICAL, TransitOrderType.RENEWAL_PERSONAL_DIGITAL -> {
                TransitRenewPersonalCardOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel, paymentInfo?.paymentUrl,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            // If the server sent only paymentInfo for a refund order, the channel and expiry here
            // become null rather than raising an error.
            TransitOrderType.REFUND_PERSONAL_DIGITAL, TransitOrderType.REFUND_PERSONAL_PHYSICAL -> {
                TransitRefundPersonalCardOrderResponse(
                    orderNumber, refundInfo?.refundChannel,
                    refundInfo?.expiryTime, this.orderType,
                    refundInfo?.refundData,
                    refundInfo?.refundDataTimestamp
                )
            }
            TransitOrderType.PARKING_DIGITAL -> {
                TransitParkingCardOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            TransitOrderType.RESTORE_DIGITAL -> {
                TransitRestoreCardOrderResponse(
                    orderNumber, paymentInfo?.paymentChannel,
                    paymentInfo?.expiryTime, this.orderType
                )
            }
            // This is a digital-only refund with its own response class, separate from the
            // personal-card refund above, but it takes the same refund fields.
            TransitOrderType.REFUND_DIGITAL -> {
                TransitRefundCardOrderResponse(
                    orderNumber, refundInfo?.refundChannel,
                    refundInfo?.expiryTime, this.orderType,
                    refundInfo?.refundData,
                    refundInfo?.refundDataTimestamp
                )
            }
        }
    }
}
