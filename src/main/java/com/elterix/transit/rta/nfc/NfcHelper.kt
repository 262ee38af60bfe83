/*
 * Manages NFC foreground dispatch for an activity and runs server-driven card sessions over a
 * scanned tag. A single lazily built instance holds the adapter, intent filter and tech list, and
 * nfcStatus turns a missing adapter into NFC_UNSUPPORTED so that start and stop dispatch return
 * early. readCard, processOrder and payTransaction each open an IsoDepHelper on the tag, read the
 * card header and then loop. Each round sends a request through Apis, runs the returned commands
 * on the card, and feeds their results back with the next step and session token until the server
 * reports isEnd. The helper is closed in a finally block, and a soft-referenced callback is kept
 * for other code to fetch.
 */
package com.elterix.transit.rta.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Build
import com.elterix.logan.Logan
import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitCallback
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.TransitNfcStatus
import com.elterix.transit.rta.TransitNfcStatus.NFC_DISABLE
import com.elterix.transit.rta.TransitNfcStatus.NFC_ENABLE
import com.elterix.transit.rta.TransitNfcStatus.NFC_UNSUPPORTED
import com.elterix.transit.rta.api.Apis
import com.elterix.transit.rta.api.GTSBusinessParam
import com.elterix.transit.rta.api.GTSCommandsRequest
import com.elterix.transit.rta.api.GTSCommandsResponse
import com.elterix.transit.rta.module.transit.TransitPhysicalCard
import unnamed.TagCard
import java.lang.ref.SoftReference

internal class NfcHelper private constructor() {

  companion object {
    /**
     * The lazy delegate is synchronized by default, so all callers of getInstance share the one
     * instance created on first use.
     */
    private val nfcHelper by lazy { NfcHelper() }
    fun getInstance(): NfcHelper = nfcHelper
  }

  /**
   * From API 31 a PendingIntent must declare its mutability; it has to be mutable so the system
   * can add the tag extras to the intent before delivering it. Older versions use 0.
   */
  private val flag by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      PendingIntent.FLAG_MUTABLE
    } else {
      0
    }
  }
  private val filter = lazy { IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) }
  /**
   * A Lazy object, read through value, rather than a delegate. A null adapter makes the !! throw a
   * NullPointerException, which becomes ERROR_NFC_UNSUPPORTED. Because the initializer throws,
   * nothing is cached, and the next access tries again.
   */
  private val nfcAdapter = lazy {
    try {
      NfcAdapter.getDefaultAdapter(Transit.context)!!
    } catch (e: IllegalArgumentException) {
      throw TransitException(TransitErrorCode.ERROR_NFC_UNSUPPORTED)
    } catch (e: NullPointerException) {
      throw TransitException(TransitErrorCode.ERROR_NFC_UNSUPPORTED)
    }
  }
  /**
   * Built once, so every IsoDepHelper created by createIsoDepHelper gets this same listener.
   */
  private val finalConnectListener = lazy { NfcConnectListener(this) }
  private val techList =
    lazy {
      // Each inner array lists techs that must all be present, and the outer array offers
      // alternatives, so a tag matches if it supports MifareClassic or NfcA.
      arrayOf(arrayOf(MifareClassic::class.java.name), arrayOf(NfcA::class.java.name))
    }

  /**
   * A SoftReference lets the collector drop the callback under memory pressure, so a caller of
   * getCallbackRef may find that get() returns null.
   */
  private var callbackRef: SoftReference<TransitCallback<Boolean>>? = null

  val nfcStatus: TransitNfcStatus
    get() = try {
      nfcAdapter.value.run {
        if (isEnabled) {
          NFC_ENABLE
        } else {
          NFC_DISABLE
        }
      }
    } catch (e: TransitException) {
      Logan.error(e)
      NFC_UNSUPPORTED
    }

  fun startNfcDispatch(activity: Activity, requestCode: Int) {
    val nfcState = nfcStatus
    Logan.debug("NFC state is $nfcState")
    if (nfcState == NFC_UNSUPPORTED) {
      return
    }
    try {
      // SINGLE_TOP makes an activity already at the top receive the tag through onNewIntent
      // instead of being started again.
      val intent = Intent(activity, activity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      val pendingIntent =
        PendingIntent.getActivity(activity, requestCode, intent, flag)
      nfcAdapter.value.enableForegroundDispatch(activity, pendingIntent, arrayOf(filter.value), techList.value)
    } catch (e: IllegalStateException) {
      Logan.error(e.message, e)
    }
  }

  fun stopNfcDispatch(activity: Activity) {
    val nfcState = nfcStatus
    Logan.debug("NFC state is $nfcState")

    if (nfcState == NFC_UNSUPPORTED) {
      return
    }
    try {
      nfcAdapter.value.disableForegroundDispatch(activity)
    } catch (e: IllegalStateException) {
      Logan.error(e.message, e)
    }
  }

  fun getTagFromIntent(intent: Intent?): Tag? {
    // Only ACTION_TECH_DISCOVERED intents carry a tag for this helper; a null intent or any other
    // action yields null.
    if (intent != null && NfcAdapter.ACTION_TECH_DISCOVERED == intent.action) {
      // From API 33 the typed getParcelableExtra is used, and older versions fall back to the
      // deprecated untyped one.
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(
          NfcAdapter.EXTRA_TAG,
          Tag::class.java,
        )
      } else {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
      }
    }
    return null
  }

  /**
   * Runs a single reading pass. A null tag fails with ERROR_PARAMS before any card I/O.
   */
  fun readCard(tag: Tag?, accountId: String? = null): TransitPhysicalCard {
    if (tag != null) {
      val isoDepHelper = createIsoDepHelper(tag)
      Logan.debug("isoDepHelper:$isoDepHelper")

      try {
        val cardHeader: TagCard = isoDepHelper.readCardHeader()
        return readTagCard(cardHeader, isoDepHelper, accountId)
      } finally {
        isoDepHelper.close()
      }
    } else {
      throw TransitException(
        TransitErrorCode.ERROR_PARAMS,
        Transit.context.getString(R.string.transit_sdk_error_nfc_tag_invalid),
      )
    }
  }

  fun processOrder(tag: Tag?, accountId: String, orderNumber: String): TransitPhysicalCard {
    if (tag != null) {
      val isoDepHelper = createIsoDepHelper(tag)
      Logan.debug("isoDepHelper:$isoDepHelper")

      try {
        val cardHeader: TagCard = isoDepHelper.readCardHeader()
        // The card returned by the reading pass is discarded, and only the result of the common
        // pass is returned.
        this.readTagCard(cardHeader, isoDepHelper, accountId, orderNumber)
        return runCommonCommands(cardHeader, isoDepHelper, accountId, orderNumber)
      } finally {
        isoDepHelper.close()
      }
    } else {
      throw TransitException(
        TransitErrorCode.ERROR_PARAMS,
        Transit.context.getString(R.string.transit_sdk_error_nfc_tag_invalid)
      )
    }
  }

  fun payTransaction(tag: Tag?, transactionNo: String): TransitPhysicalCard {
    if (tag != null) {
      val isoDepHelper = createIsoDepHelper(tag)
      Logan.debug("isoDepHelper:$isoDepHelper")

      try {
        val cardHeader: TagCard = isoDepHelper.readCardHeader()
        // A reading pass with no account or order is run before the payment pass.
        this.readTagCard(cardHeader, isoDepHelper)
        return runPaymentCommands(cardHeader, isoDepHelper, transactionNo)
      } finally {
        isoDepHelper.close()
      }
    } else {
      throw TransitException(
        TransitErrorCode.ERROR_PARAMS,
        Transit.context.getString(R.string.transit_sdk_error_nfc_tag_invalid),
      )
    }
  }

  fun setCallback(callback: TransitCallback<Boolean>) {
    callbackRef = SoftReference(callback)
  }

  fun clearCallback() {
    callbackRef = null
  }

  fun getCallbackRef(): SoftReference<TransitCallback<Boolean>>? {
    return callbackRef
  }

  @Suppress("SameParameterValue") internal fun readTagCard(
    cardHeader: TagCard,
    isoDepHelper: IsoDepHelper,
    accountId: String? = null,
    orderId: String? = null,
  ): TransitPhysicalCard {
    // Null accountId and orderId are sent as empty strings.
    val request = run {
      val businessParam = GTSBusinessParam(cardHeader.cardNumber, cardHeader.uid, orderId ?: "")
      GTSCommandsRequest(
        businessParam,
        NFCCommandType.TYPE_READING.value,
        accountId ?: "",
      )
    }
    var response: GTSCommandsResponse
    while (true) {
      // Example: if the first response has isEnd false and two commands, they run on the card,
      // their results go into the request with nextStep and sessionToken, and the next call sends
      // them. A response with isEnd true stops the loop.
      response = Apis.call<GTSCommandsResponse> { it.commands(request) }.value
      // reset is called after every call and before the next round's results, step and token are
      // set on the same request object.
      request.reset()
      if (response.isEnd) {
        break
      }
      // Null commands count as an empty list, so the loop still moves on to the server's next step
      // and token.
      val commands = response.commands ?: arrayListOf()
      isoDepHelper.execCommands(commands)
      request.setPrevCmdResult(commands)
      request.currentStep = response.nextStep
      request.sessionToken = response.sessionToken
    }
    response.businessResult?.let {
      // Ending with no businessResult is reported as ERROR_RESPONSE.
      return it.card
    } ?: throw TransitException(TransitErrorCode.ERROR_RESPONSE)
  }

  /**
   * Uses the same loop as readTagCard with TYPE_COMMON, and here the account and order ids are
   * required.
   */
  private fun runCommonCommands(
    cardHeader: TagCard,
    isoDepHelper: IsoDepHelper,
    accountId: String,
    orderId: String,
  ): TransitPhysicalCard {
    val commandsRequest = GTSCommandsRequest(
      GTSBusinessParam(
        cardHeader.cardNumber,
        cardHeader.uid,
        orderId,
      ),
      NFCCommandType.TYPE_COMMON.value,
      accountId,
    )
    while (true) {
      val commandsResponse = Apis.call<GTSCommandsResponse> { it.commands(commandsRequest) }.value
      commandsRequest.reset()
      if (commandsResponse.isEnd) {
        val businessResult = commandsResponse.businessResult
        if (businessResult != null) {
          return businessResult.card
        }
        throw TransitException(TransitErrorCode.ERROR_RESPONSE)
      }
      val commands = commandsResponse.commands ?: arrayListOf()
      isoDepHelper.execCommands(commands)
      commandsRequest.setPrevCmdResult(commands)
      commandsRequest.currentStep = commandsResponse.nextStep
      commandsRequest.sessionToken = commandsResponse.sessionToken
    }
  }

  private fun runPaymentCommands(
    cardHeader: TagCard,
    isoDepHelper: IsoDepHelper,
    transactionNo: String,
  ): TransitPhysicalCard {
    // transactionNo is passed by name, the order argument keeps its default, and the account id is
    // sent empty.
    val commandsRequest = GTSCommandsRequest(
      GTSBusinessParam(
        cardHeader.cardNumber,
        cardHeader.uid,
        transactionNo = transactionNo,
      ),
      NFCCommandType.TYPE_PAYMENT.value,
      "",
    )
    while (true) {
      val commandsResponse = Apis.call<GTSCommandsResponse> { it.commands(commandsRequest) }.value
      commandsRequest.reset()
      if (commandsResponse.isEnd) {
        val businessResult = commandsResponse.businessResult
        if (businessResult != null) {
          return businessResult.card
        }
        throw TransitException(TransitErrorCode.ERROR_RESPONSE)
      }
      val commands = commandsResponse.commands ?: arrayListOf()
      isoDepHelper.execCommands(commands)
      commandsRequest.setPrevCmdResult(commands)
      commandsRequest.currentStep = commandsResponse.nextStep
      commandsRequest.sessionToken = commandsResponse.sessionToken
    }
  }

  internal interface ConnectListener {
    fun onConnected()

    fun onDisconnected()
  }

  /**
   * The numeric value is what GTSCommandsRequest receives as the command type.
   */
  enum class NFCCommandType(val value: Int) {
    TYPE_COMMON(1),
    TYPE_LINK(5),
    TYPE_READING(6),
    TYPE_PAYMENT(9), ;
  }

  /**
   * A new IsoDepHelper is made for each operation; only the listener is shared.
   */
  private fun createIsoDepHelper(tag: Tag) = IsoDepHelper(tag, finalConnectListener.value)
}
