/*
 * Holds the request and reply of one step of a card session that the server runs, along with the
 * business parameters that identify the card and the order. The request keeps the step, the
 * session token and the last replies between calls. reset clears all three, so the same request
 * object can start a new session.
 */
package com.elterix.transit.rta.api

import com.elterix.transit.rta.module.TransitBean
import com.elterix.transit.rta.module.transit.TransitPhysicalCard
import com.elterix.transit.rta.module.transit.TransitRequest
import com.elterix.transit.rta.module.transit.TransitResponse

data class GTSBusinessParam(
    val cardNumber: String,
    val uid: String,
    val orderId: String = "",
    val transactionNo: String = "",
) : TransitBean

/**
 * One step of a card session run by the server: each step sends the replies to the last step's commands
 */
class GTSCommandsRequest(val businessParam: GTSBusinessParam, val type: Int, val accountId: String) : TransitRequest() {
    var currentStep: Int? = null
    var sessionToken: String? = null
    private var prevCmdResult: List<GTSCommand>? = null

    /**
     * Call this before reusing the request for a new session; otherwise the old step, token and
     * replies stay set.
     */
    fun reset() {
        currentStep = null
        sessionToken = null
        prevCmdResult = null
    }

    fun setPrevCmdResult(commands: List<GTSCommand>) {
        prevCmdResult = commands
    }

    override fun checkParams() = true
}

data class GTSCommandsResponse(
    val isEnd: Boolean = false,
    val commands: ArrayList<GTSCommand>? = null,
    val nextStep: Int? = null,
    val sessionToken: String? = null,
    val businessResult: BusinessResult? = null,
) : TransitResponse() {
    data class BusinessResult(val card: TransitPhysicalCard) : TransitBean
}
