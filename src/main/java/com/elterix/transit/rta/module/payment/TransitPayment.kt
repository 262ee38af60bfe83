/*
 * Static entry points that split payment work between NfcHelper and the server calls in Apis. The
 * NFC calls turn an intent into a tag, and that tag then goes into the card-token and payment
 * requests. Every other method hands its request to Apis and returns the unwrapped value.
 */
package com.elterix.transit.rta.module.payment

import android.app.Activity
import android.content.Intent
import com.elterix.transit.rta.api.Apis
import com.elterix.transit.rta.nfc.NfcHelper

/**
 * The SDK's payment calls: NFC through [NfcHelper], the rest through [Apis]
 */
object TransitPayment {
    fun enableForegroundDispatch(activity: Activity, requestCode: Int) =
        NfcHelper.getInstance().startNfcDispatch(activity, requestCode)

    fun disableForegroundDispatch(activity: Activity) = NfcHelper.getInstance().stopNfcDispatch(activity)

    fun getAvailableTag(intent: Intent?) = NfcHelper.getInstance().getTagFromIntent(intent)

    fun getLinkPaymentCardToken(request: TransitLinkPaymentCardTokenRequest): TransitLinkPaymentCardTokenResponse {
        // The card is read before the server call so that the serialized request carries its
        // number.
        request.cardNumber = NfcHelper.getInstance().readCard(request.tag).cardNumber
        return Apis.call { it.linkToken(request) }.value
    }

    fun getLinkPaymentCardOTP(request: TransitLinkPaymentCardOTPRequest) = Apis.call { it.linkOTP(request) }.value

    fun linkPaymentCard(request: TransitLinkPaymentCardRequest) = Apis.call { it.link(request) }.value

    fun getUnlinkPaymentCardOTP(request: TransitUnlinkPaymentCardOTPRequest) = Apis.call { it.unlinkOTP(request) }.value

    fun unlinkPaymentCard(request: TransitUnlinkPaymentCardRequest) = Apis.call { it.unlink(request) }.value

    fun getPaymentCardList(request: TransitPaymentCardListRequest) = Apis.call { it.cardList(request) }.value

    fun requestPayment(request: TransitPayRequest): Boolean {
        // Any result of payTransaction is ignored; true is returned whenever that call returns.
        NfcHelper.getInstance().payTransaction(request.tag, request.transactionNo)
        return true
    }
}
