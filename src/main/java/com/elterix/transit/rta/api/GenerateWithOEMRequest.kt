package com.elterix.transit.rta.api

import com.elterix.transit.rta.TransitOrderType
import com.elterix.transit.rta.module.transit.TransitRequest

/**
 * A request sent to the server path given by its subclass
 */
abstract class GenerateWithOEMRequest(@Transient val path: String) : TransitRequest()

/**
 * The server path that creates an order of this type
 */
fun TransitOrderType?.toApiPath() = "/v1/order/${this?.name.orEmpty().lowercase()}"
