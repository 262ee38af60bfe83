/*
 * Log entries pair a business type with text; ErrorLog stores the throwable's full stack trace.
 */
package com.elterix.transit.rta.api

import com.elterix.transit.rta.module.TransitBean

enum class LogBusinessType { OTHERS }

open class Log(val type: LogBusinessType, val message: String) : TransitBean

class ErrorLog(type: LogBusinessType, error: Throwable) : Log(type, error.stackTraceToString())
