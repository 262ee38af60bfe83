package com.elterix.transit.rta.module

/**
 * A value the SDK exchanges with the transit server as JSON
 */
interface TransitBean
