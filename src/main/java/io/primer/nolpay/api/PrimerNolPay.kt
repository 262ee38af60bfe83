package io.primer.nolpay.api

import android.nfc.Tag

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.configuration.TransitAppSecretKeyHandler
import com.elterix.transit.rta.configuration.TransitConfiguration
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardOTPRequest
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardRequest
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardTokenRequest
import com.elterix.transit.rta.module.payment.TransitPayRequest
import com.elterix.transit.rta.module.payment.TransitPaymentCardListRequest
import com.elterix.transit.rta.module.payment.TransitUnlinkPaymentCardOTPRequest
import com.elterix.transit.rta.module.payment.TransitUnlinkPaymentCardRequest

import io.primer.nolpay.api.exceptions.NolPaySdkException
import io.primer.nolpay.api.models.PrimerLinkCardMetadata
import io.primer.nolpay.api.models.PrimerNolPaymentCard
import io.primer.nolpay.api.models.PrimerUnlinkCardMetadata

object PrimerNolPay {

    /**
     * Initializes and builds configurations for the NOL SDK
     * @param enableSandbox A boolean to specify which environment to targeting
     * @param enableDebug Sets the logging level for the SDK's log
     * @param merchantAppId NOL merchant app id
     * @param handler A class that implements TransitAppSecretKeyHandler that will allow the NOL SDK
     * to access the corresponding merchant app secrets for a given environment
     * @throws NolPaySdkException Is thrown for any NOL SDK initialization errors
     * @see Transit.initSDK
     */
    @MainThread
    @Throws(NolPaySdkException::class)
    fun initSDK(
        enableSandbox: Boolean,
        enableDebug: Boolean,
        merchantAppId: String,
        handler: TransitAppSecretKeyHandler
    ): TransitConfiguration {
        try {
            val configuration = TransitConfiguration.Builder()
                .enableSandbox(enableSandbox)
                .enableDebug(enableDebug)
                .setAppID(merchantAppId)
                .setAppSecretKeyHandler(handler)
                .build()
            Transit.initSDK(configuration)
            return configuration
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Gets link payment card token
     * @param tag NFC tag
     * @return Card token metadata
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @see Transit.getPaymentInstance().getLinkPaymentCardToken
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun getLinkPaymentCardToken(
        tag: Tag
    ): PrimerLinkCardMetadata {
        try {
            val result = Transit.getPaymentInstance().getLinkPaymentCardToken(
                request = TransitLinkPaymentCardTokenRequest.Builder().setTag(tag).build()
            )
            return PrimerLinkCardMetadata(
                linkPaymentCardToken = requireNotNull(result.linkToken),
                maskedCardNumber = result.cardNumber
            )
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Gets link payment card OTP
     * @param mobileNumber User's mobile number
     * @param countryCallingCode User's country calling code
     * @param linkToken Token used to link card
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @return **True** if OTP is successfully retrieved
     * @see Transit.getPaymentInstance().getLinkPaymentCardOTP
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun getLinkPaymentCardOTP(
        mobileNumber: String,
        countryCallingCode: String,
        linkToken: String
    ): Boolean {
        try {
            return Transit.getPaymentInstance().getLinkPaymentCardOTP(
                request = TransitLinkPaymentCardOTPRequest.Builder()
                    .setMobile(mobileNumber)
                    .setRegionCode(countryCallingCode)
                    .setLinkPaymentCardToken(linkToken)
                    .build()
            )
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Tries to link a payment card
     * @param linkToken Token used to link card
     * @param otpCode Verification code
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @see Transit.getPaymentInstance().linkPaymentCard
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun linkPaymentCard(linkToken: String, otpCode: String): Boolean {
        try {
            return Transit.getPaymentInstance().linkPaymentCard(
                request = TransitLinkPaymentCardRequest.Builder()
                    .setOTPCode(otpCode)
                    .setLinkPaymentCardToken(linkToken)
                    .build()
            )
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Gets unlink payment card OTP
     * @param mobileNumber User's mobile number
     * @param countryCallingCode User's country calling code
     * @param cardNumber User's card number
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @return Unlink token and card number for the card
     * @see Transit.getPaymentInstance().getUnlinkPaymentCardOTP
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun getUnlinkPaymentCardOTP(
        mobileNumber: String,
        countryCallingCode: String,
        cardNumber: String
    ): PrimerUnlinkCardMetadata {
        try {
            val result = Transit.getPaymentInstance().getUnlinkPaymentCardOTP(
                request = TransitUnlinkPaymentCardOTPRequest.Builder()
                    .setMobile(mobileNumber)
                    .setRegionCode(countryCallingCode)
                    .setCardNumber(cardNumber)
                    .build()
            )
            return PrimerUnlinkCardMetadata(
                unlinkPaymentCardToken = requireNotNull(result.unlinkToken),
                cardNumber = requireNotNull(result.cardNumber)
            )
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Tries to unlink a user's payment card
     * @param cardNumber User's payment card number
     * @param otpCode Verification code
     * @param unlinkToken Token used to unlink card
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @see Transit.getPaymentInstance().unlinkPaymentCard
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun unlinkPaymentCard(
        cardNumber: String,
        otpCode: String,
        unlinkToken: String
    ): Boolean {
        try {
            return Transit.getPaymentInstance().unlinkPaymentCard(
                request = TransitUnlinkPaymentCardRequest.Builder()
                    .setCardNumber(cardNumber)
                    .setOTPCode(otpCode)
                    .setUnlinkPaymentCardToken(unlinkToken)
                    .build()
            )
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Tries to get a user's linked payment cards
     * @param mobileNumber User's mobile number
     * @param countryCallingCode User's country calling code
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @return A list of PrimerNolPaymentCard(s)
     * @see Transit.getPaymentInstance().getPaymentCardList
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun getLinkedPaymentCards(
        mobileNumber: String,
        countryCallingCode: String
    ): List<PrimerNolPaymentCard> {
        try {
            return Transit.getPaymentInstance().getPaymentCardList(
                TransitPaymentCardListRequest.Builder()
                    .setMobile(mobileNumber)
                    .setRegionCode(countryCallingCode)
                    .build()
            ).cardList.orEmpty().map { PrimerNolPaymentCard(cardNumber = it.cardNumber) }
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }

    /**
     * Tries to create a payment
     * @param tag NFC tag
     * @param transactionNumber Transaction number of the payment
     * @throws NolPaySdkException Is thrown for any errors returned from NOL SDK
     * @return **True** if a payment has been successfully created
     * @see Transit.getPaymentInstance().requestPayment
     */
    @WorkerThread
    @Throws(NolPaySdkException::class)
    fun createPayment(
        tag: Tag,
        transactionNumber: String
    ): Boolean {
        try {
            return Transit.getPaymentInstance().requestPayment(
                TransitPayRequest.Builder()
                    .setTransactionNo(transactionNumber)
                    .setTag(tag)
                    .build()
            )
        } catch (exception: TransitException) {
            throw NolPaySdkException(exception.code, exception.message)
        }
    }
}
