/*
 * Reads a contactless card's header over ISO-DEP. It sends a fixed, ordered list of hex APDU
 * commands to the tag and checks each response against that command's expected pattern. The
 * collected results then go to CardDataParser, which produces the card number and UID returned as
 * a TagCard. The IsoDep connection opens lazily on first use with a 5-second timeout, and the
 * optional listener is told about connects and disconnects. The command list lives in the
 * companion object, so its results are cleared before and after each read.
 */
package com.elterix.transit.rta.nfc

import android.nfc.Tag
import android.nfc.tech.IsoDep
import com.elterix.logan.Logan
import com.elterix.rtaparser.CardDataParser
import com.elterix.rtaparser.dto.ContactlessCardHeaderInfoInput
import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.api.Apis
import com.elterix.transit.rta.api.ErrorLog
import com.elterix.transit.rta.api.GTSCommand
import com.elterix.transit.rta.api.Log
import com.elterix.transit.rta.api.LogBusinessType
import unnamed.HexUtil
import unnamed.TagCard
import java.util.Locale

internal class IsoDepHelper(private val tag: Tag, private val statusListener: NfcHelper.ConnectListener?) {
    /**
     * A tag without IsoDep support raises ERROR_NFC_TAG_INVALID, and a failed connect raises
     * ERROR_NFC_DISCONNECT. A Kotlin lazy whose initializer throws is not cached, so the next
     * access to isoDep tries to connect again.
     */
    private val isoDepLazy = lazy { IsoDep.get(tag)?.apply {
            try {
                timeout = 5000
                connect()
                Logan.debug("isoDepHelper isConnected:$isConnected")
                if (isConnected){
                    statusListener?.onConnected()
                }
            } catch (e: Exception) {
                throw TransitException(TransitErrorCode.ERROR_NFC_DISCONNECT, e.message)
            }
        } ?: throw TransitException(TransitErrorCode.ERROR_NFC_TAG_INVALID, Transit.context.getString(R.string.transit_sdk_error_nfc_tag_invalid))}
    val isoDep
       get() = isoDepLazy.value

    companion object {
        /**
         * Order matters. execCommands walks this list top to bottom and stops at the first
         * response that does not match its pattern. For example, commands 1 and 2 must end in 91AF
         * and command 3 in 9100.
         */
        val commandTemplates = arrayListOf(
            GTSCommand(1, "9060000000", ".*91AF$", ""),
            GTSCommand(2, "90AF000000", ".*91AF$", ""),
            GTSCommand(3, "90AF000000", ".*9100$", ""),
            GTSCommand(4, "905A000003FFFFFF00", ".*9100$", ""),
            GTSCommand(5, "90BD0000070800000040000000", ".*91AF$", ""),
            GTSCommand(6, "90AF000000", ".*9100$", ""),
            // The last two commands are never sent; their preset results are passed to the parser as-is.
            object : GTSCommand(7, "905A00000300407800", ".*9100$", "9100") {
                override fun isNeedExec(): Boolean {
                    return false
                }
            },
            object : GTSCommand(8, "900A0000010300", ".*91AF$", "91AF") {
                override fun isNeedExec(): Boolean {
                    return false
                }
            }
        )
    }

    fun readCardHeader(): TagCard {
        commandTemplates.forEach { it.clearResult() }

        if (execCommands(commandTemplates)) {
            val input = ContactlessCardHeaderInfoInput()
            input.commandList = commandTemplates.map { it.castCommand() }
            val rs = CardDataParser.parseContactlessCardHeader(input)
            commandTemplates.forEach { it.clearResult() }
            // A null card number or UID from the parser becomes an empty string.
            return TagCard(rs.cardNumber?.toString() ?: "", rs.uid ?: "")
        } else {
            throw TransitException(TransitErrorCode.ERROR_NFC_TAG_INVALID)
        }
    }

    /**
     * An empty list returns true. Otherwise each command's response is stored on the command, and
     * the loop returns false at the first mismatch, so later commands are neither sent nor
     * updated. Transmit failures propagate as TransitException instead of false.
     */
    fun execCommands(commands: ArrayList<GTSCommand>): Boolean {
        if (commands.isEmpty()) return true
        for (command in commands) {
            val rsp = if (command.isNeedExec) {
                transmitCommand(isoDep, command.command)
            } else {
                command.result
            }
            command.result = rsp

            if (!command.isMatch) {
                return false
            }
        }
        return true
    }

    private fun transmitCommand(isoDep: IsoDep, cmd: String): String {
        try {
            Logan.debug("transmitNFCCmd => $cmd")
            val response = isoDep.transceive(HexUtil.hexToBytes(cmd))
            // Uppercased so the hex can match patterns written in capitals, such as ".*9100$".
            val result = HexUtil.bytesToHex(response).uppercase(Locale.ENGLISH)
            Logan.debug("transmitNFCCmd <= $result")
            return result
        } catch (e: Exception) {
            Logan.error(e.message, e)
            throw TransitException(TransitErrorCode.ERROR_NFC_DISCONNECT, Transit.context.getString(R.string.transit_sdk_error_nfc_tag_lost))
        }
    }



    /**
     * Reading isoDep here connects first if no command has been sent yet. If closing throws, the
     * error is uploaded and any upload failure is ignored. The listener hears onDisconnected in
     * both paths.
     */
    fun close() {
        try {
            Logan.debug("isoDepHelper close")
            isoDep.close()
            statusListener?.onDisconnected()
        } catch (e: Exception) {
            try {
                Apis.logApi().uploadLogs(arrayListOf<Log>(ErrorLog(LogBusinessType.OTHERS, e)))
            } catch (e2: Exception) {
            }
            statusListener?.onDisconnected()
        }
    }

}
