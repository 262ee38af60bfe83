/*
 * Tests the transit order models directly, with no server call. A blank account is refused by
 * checkParams. A top-up request turns into account headers, a path taken from its order type, and
 * a JSON body. Each order type leads buildResponse to build a matching order-response class, and a
 * missing order id makes it throw. Only the first test starts the SDK.
 */
package com.elterix.transit.rta.api

import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.TransitOrderType
import com.elterix.transit.rta.TransitPaymentChannel
import com.elterix.transit.rta.TransitRefundChannel
import com.elterix.transit.rta.module.transit.TransitParkingCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitPhysicalTopupOrderResponse
import com.elterix.transit.rta.module.transit.TransitRefundPersonalCardOrderResponse
import com.elterix.transit.rta.module.transit.TransitRestoreCardOrderResponse
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.primer.nolpay.api.startSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @Test
    fun blankAccountIsRefused() {
        startSdk()
        // A single space is refused, so the check treats whitespace-only accounts as blank, not
        // just empty ones.
        val error = assertThrows(TransitException::class.java) { GenerateOrderRequest(" ", TransitOrderType.TOPUP_PHYSICAL, 1).checkParams() }
        assertEquals(TransitErrorCode.ERROR_PARAMS, error.errorCode)
        // The message is compared word for word, so any change to its wording breaks this test.
        assertEquals("The account must not be blank", error.message)
    }

    @Test
    fun orderCarriesAccountHeadersAndJsonBody() {
        val request = GenerateOrderRequest("account-7", TransitOrderType.TOPUP_PHYSICAL, 1).apply {
            amount = 2500
            cardInfo = GenerateOrderRequest.CardInfo(cardNumber = "1234567890")
            topupInfo = GenerateOrderRequest.TopupInfo(2500)
        }
        // The cplc header is sent as an empty string even though this request never set one, so
        // the map holds both keys.
        assertEquals(mapOf("x-snbps-account-id" to "account-7", "x-snbps-cplc" to ""), request.getHeader())
        // The path is the lower-cased order type under /v1/order: TOPUP_PHYSICAL gives
        // /v1/order/topup_physical.
        assertEquals("/v1/order/topup_physical", request.path)
        val body = JsonParser.parseString(request.getBody(Gson())).asJsonObject
        // The order type is written into the body as its enum name.
        assertEquals("TOPUP_PHYSICAL", body["orderType"].asString)
        assertEquals(2500, body["amount"].asInt)
        assertEquals("1234567890", body["cardInfo"].asJsonObject["cardNumber"].asString)
        assertEquals(2500, body["topupInfo"].asJsonObject["amount"].asInt)
        // The path is a property of the request object, but it must stay out of the serialized
        // body.
        assertEquals(false, body.has("path"))
    }

    @Test
    fun eachOrderTypeBuildsItsResponse() {
        val payment = GenerateOrderResponse.PaymentInfo(TransitPaymentChannel.CARD, "https://pay", "2026-12-31")
        val refund = GenerateOrderResponse.RefundInfo(TransitRefundChannel.WALLET, "data", "1700000000", "2026-12-30")
        // A TOPUP_DIGITAL order yields TransitPhysicalTopupOrderResponse, built from the order id,
        // all three payment fields and the order type.
        assertEquals(
            TransitPhysicalTopupOrderResponse("O-1", TransitPaymentChannel.CARD, "https://pay", "2026-12-31", TransitOrderType.TOPUP_DIGITAL),
            GenerateOrderResponse("O-1", TransitOrderType.TOPUP_DIGITAL, payment).buildResponse()
        )
        // A refund order reads refundInfo, not paymentInfo. The response takes the refund's fourth
        // value first and its second and third values last.
        assertEquals(
            TransitRefundPersonalCardOrderResponse("O-2", TransitRefundChannel.WALLET, "2026-12-30", TransitOrderType.REFUND_PERSONAL_PHYSICAL, "data", "1700000000"),
            GenerateOrderResponse("O-2", TransitOrderType.REFUND_PERSONAL_PHYSICAL, refundInfo = refund).buildResponse()
        )
        // A parking order keeps the payment channel and third value but drops the URL.
        assertEquals(
            TransitParkingCardOrderResponse("O-3", TransitPaymentChannel.CARD, "2026-12-31", TransitOrderType.PARKING_DIGITAL),
            GenerateOrderResponse("O-3", TransitOrderType.PARKING_DIGITAL, payment).buildResponse()
        )
        assertEquals(
            TransitRestoreCardOrderResponse("O-4", TransitPaymentChannel.CARD, "2026-12-31", TransitOrderType.RESTORE_DIGITAL),
            GenerateOrderResponse("O-4", TransitOrderType.RESTORE_DIGITAL, payment).buildResponse()
        )
        // A null order id makes buildResponse throw ERROR_RESPONSE instead of building a response
        // without an id.
        val missing = assertThrows(TransitException::class.java) { GenerateOrderResponse(null, TransitOrderType.PARKING_DIGITAL, payment).buildResponse() }
        assertEquals(TransitErrorCode.ERROR_RESPONSE, missing.errorCode)
    }
}
