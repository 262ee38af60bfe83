/*
 * Runs the whole payment flow once inside a Robolectric host. The test first registers the app and
 * its secret on the local transit server, switches NFC on through shadows and issues a test card.
 * It then initialises the SDK and takes a tag from a tech-discovered intent. The card is linked
 * with an SMS code that the test reads back from the server, paid with for an order the server
 * knows, and unlinked the same way. Last, the card's header and purse bytes are mapped to card
 * info, and each step prints its result.
 */
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import com.elterix.rtaparser.card.CardInfoMapper
import com.elterix.rtaparser.dto.StandardDataInput
import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitInitProvider
import com.elterix.transit.rta.configuration.TransitAppSecretKeyHandler
import io.primer.nolpay.api.PrimerNolPay
import io.primer.nolpay.api.PrimerNolPayNfcUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.NolCard
import stubs.TransitServer
import stubs.bytes
import unnamed.HexUtil

/**
 * A payment app's part, with Robolectric as the Android host, the stand-in transit server on this machine
 * and a stand-in nol card held to the phone. Run: mvn -q test -Dtest=PaymentAppExample
 */
@RunWith(RobolectricTestRunner::class)
class PaymentAppExample {
    @Test
    fun run() {
        // This must run first, because creating the provider sets Transit.context, which every
        // later line reads.
        Robolectric.setupContentProvider(TransitInitProvider::class.java)
        shadowOf(Transit.context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(Transit.context)).setEnabled(true)
        // The server listens at the sandbox address, the one Apis.post picks when the
        // configuration is in sandbox mode.
        TransitServer.listen(Transit.context.getString(R.string.transit_sdk_server_url_sandbox))
        TransitServer.apps["demo-app"] = "demo-secret"
        val card = NolCard.issue(1234567890L, 5000)

        PrimerNolPay.initSDK(true, true, "demo-app", object : TransitAppSecretKeyHandler {
            override fun getAppSecretKeyFromServer(sdkId: String) = "demo-secret"
        })
        println("initSDK: configured")
        println("nfcStatus: ${PrimerNolPayNfcUtils.nfcStatus}")
        val tag = PrimerNolPayNfcUtils.getAvailableTag(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag()))!!

        val link = PrimerNolPay.getLinkPaymentCardToken(tag)
        println("getLinkPaymentCardToken: $link")
        println("getLinkPaymentCardOTP: ${PrimerNolPay.getLinkPaymentCardOTP("501234567", "+971", link.linkPaymentCardToken)}")
        // The code is keyed by the country code and number joined, "+971" then "501234567".
        val sms = TransitServer.sentCodes.getValue("+971501234567")
        println("linkPaymentCard: ${PrimerNolPay.linkPaymentCard(link.linkPaymentCardToken, sms)}")
        println("getLinkedPaymentCards: ${PrimerNolPay.getLinkedPaymentCards("501234567", "+971")}")

        // The server must know the order before createPayment runs; 1250 is the amount in
        // hundredths, printed as 12.50.
        TransitServer.transactions["ORDER-1"] = 1250
        println("createPayment(ORDER-1, 12.50): ${PrimerNolPay.createPayment(tag, "ORDER-1")}")

        val unlink = PrimerNolPay.getUnlinkPaymentCardOTP("501234567", "+971", "1234567890")
        println("getUnlinkPaymentCardOTP: $unlink")
        val unlinkSms = TransitServer.sentCodes.getValue("+971501234567")
        println("unlinkPaymentCard: ${PrimerNolPay.unlinkPaymentCard("1234567890", unlinkSms, unlink.unlinkPaymentCardToken)}")

        val info = CardInfoMapper.toCardInfo(StandardDataInput().apply {
            cardHeader = HexUtil.bytesToHex(card.files.getValue("ffffff/08"))
            balance = HexUtil.bytesToHex(card.values.getValue("004078/01").bytes())
        })
        println("toCardInfo: card ${info.cardNumber}, type ${info.cardType}, balance ${info.purseBalance}")
    }
}
