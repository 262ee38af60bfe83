/*
 * Server replies for the different card orders. All of them share orderNumber, expiryTime and
 * orderType, and every field is nullable, so each must be checked before use. Purchase-style
 * orders carry a payment channel, and five of them also carry a paymentUrl. The refund replies
 * carry a refund channel, refundData and its timestamp instead. As data classes, they compare and
 * print using all of their constructor fields.
 */
package com.elterix.transit.rta.module.transit

import com.elterix.transit.rta.TransitOrderType
import com.elterix.transit.rta.TransitPaymentChannel
import com.elterix.transit.rta.TransitRefundChannel

data class TransitPhysicalTopupOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val paymentUrl: String?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()

data class TransitPurchaseProductOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val paymentUrl: String?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()

data class TransitRegisterAnonymousCardOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val paymentUrl: String?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()

data class TransitApplyPersonalCardOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val paymentUrl: String?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()

data class TransitRenewPersonalCardOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val paymentUrl: String?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()

/**
 * Same shape as TransitRefundCardOrderResponse. It has no paymentChannel or paymentUrl.
 */
data class TransitRefundPersonalCardOrderResponse(val orderNumber: String?, val refundChannel: TransitRefundChannel?, val expiryTime: String?, val orderType: TransitOrderType?, val refundData: String?, val refundDataTimestamp: String?) : TransitResponse()

data class TransitRefundCardOrderResponse(val orderNumber: String?, val refundChannel: TransitRefundChannel?, val expiryTime: String?, val orderType: TransitOrderType?, val refundData: String?, val refundDataTimestamp: String?) : TransitResponse()

/**
 * Has a payment channel but no paymentUrl, unlike the orders above; the restore reply below has
 * the same shape.
 */
data class TransitParkingCardOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()

data class TransitRestoreCardOrderResponse(val orderNumber: String?, val paymentChannel: TransitPaymentChannel?, val expiryTime: String?, val orderType: TransitOrderType?) : TransitResponse()
