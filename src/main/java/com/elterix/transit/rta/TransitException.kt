/*
 * An error that carries a TransitErrorCode, whose name is returned by code; TransitCallback
 * receives either a result or one of these exceptions.
 */
package com.elterix.transit.rta

class TransitException(val errorCode: TransitErrorCode, override val message: String? = null) : Exception(message) {
    val code: String
        get() = errorCode.name
}

interface TransitCallback<T> {
    fun onSuccess(result: T)

    fun onFail(exception: TransitException)
}
