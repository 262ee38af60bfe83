/*
 * Base types for SDK calls. A request must implement checkParams, sends no extra headers and
 * serializes itself whole as its body. A response accepts itself unless it overrides
 * checkResponse.
 */
package com.elterix.transit.rta.module.transit

import com.elterix.transit.rta.module.TransitBean
import com.google.gson.Gson

abstract class TransitRequest : TransitBean {
    /**
     * Refuses a request that must not be sent, with a [com.elterix.transit.rta.TransitException]
     */
    abstract fun checkParams(): Boolean

    open fun getHeader(): Map<String, String> = emptyMap()

    open fun getBody(gson: Gson): String = gson.toJson(this)
}

abstract class TransitResponse : TransitBean {
    open fun checkResponse(): Boolean = true
}

data class TransitPhysicalCard(val cardNumber: String, val balance: Int? = null) : TransitBean
