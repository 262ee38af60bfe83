/*
 * Every server call goes through post. post calls the request's checkParams, picks the sandbox or
 * production base address from the configuration, and attaches the fixed headers and then the
 * request's own. The interceptor chain then sends the request. The reply envelope is parsed first,
 * and only its data part is converted to the caller's type. Transit.initSDK must have run first,
 * because post reads Transit.configuration, which stays unset until then.
 */
package com.elterix.transit.rta.api

import com.elterix.charles.http.intercept.InterceptChain
import com.elterix.charles.http.warp.Request
import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardOTPRequest
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardRequest
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardTokenRequest
import com.elterix.transit.rta.module.payment.TransitLinkPaymentCardTokenResponse
import com.elterix.transit.rta.module.payment.TransitPaymentCardListRequest
import com.elterix.transit.rta.module.payment.TransitPaymentCardListResponse
import com.elterix.transit.rta.module.payment.TransitUnlinkPaymentCardOTPRequest
import com.elterix.transit.rta.module.payment.TransitUnlinkPaymentCardOTPResponse
import com.elterix.transit.rta.module.payment.TransitUnlinkPaymentCardRequest
import com.elterix.transit.rta.module.transit.TransitRequest
import com.google.gson.Gson
import com.google.gson.JsonElement
import unnamed.SignatureInterceptor

/**
 * The transit server's calls. Each one is checked, stamped, signed by [SignatureInterceptor] and sent;
 * a reply whose code is not "0" is the server's refusal.
 */
object Apis {
    private val gson = Gson()

    /**
     * api runs at once, and its result is wrapped in a Lazy that is already computed, so any
     * exception is thrown here, not on the first read.
     */
    fun <T> call(api: (Apis) -> T): Lazy<T> = lazyOf(api(this))

    fun logApi() = this

    fun commands(request: GTSCommandsRequest) = post("/v1/gts/commands", request, GTSCommandsResponse::class.java)

    fun linkToken(request: TransitLinkPaymentCardTokenRequest) =
        post("/v1/card/link/token", request, TransitLinkPaymentCardTokenResponse::class.java)

    fun linkOTP(request: TransitLinkPaymentCardOTPRequest) = post("/v1/card/link/otp", request, Boolean::class.java)

    fun link(request: TransitLinkPaymentCardRequest) = post("/v1/card/link", request, Boolean::class.java)

    fun unlinkOTP(request: TransitUnlinkPaymentCardOTPRequest) =
        post("/v1/card/unlink/otp", request, TransitUnlinkPaymentCardOTPResponse::class.java)

    fun unlink(request: TransitUnlinkPaymentCardRequest) = post("/v1/card/unlink", request, Boolean::class.java)

    fun cardList(request: TransitPaymentCardListRequest) = post("/v1/card/list", request, TransitPaymentCardListResponse::class.java)

    fun uploadLogs(logs: List<Log>) = post("/v1/log/record", LogRecordRequest(logs), Boolean::class.java)

    private fun <T> post(path: String, request: TransitRequest, type: Class<T>): T {
        request.checkParams()
        val configuration = Transit.configuration
        val server = Transit.context.getString(
            if (configuration.sandbox) R.string.transit_sdk_server_url_sandbox else R.string.transit_sdk_server_url
        )
        val requestWrap = Request(server + path, request.getBody(gson))
        requestWrap.addHeader("content-type", "application/json")
        requestWrap.addHeader("x-snbps-app-id", configuration.appId)
        // The timestamp is taken anew for each call, in milliseconds, and is added before the
        // chain runs, so SignatureInterceptor sees it.
        requestWrap.addHeader("x-snbps-timestamp", System.currentTimeMillis().toString())
        request.getHeader().forEach { requestWrap.addHeader(it.key, it.value) }
        val response = InterceptChain(listOf(SignatureInterceptor()), requestWrap).proceed(requestWrap)
        val reply = gson.fromJson(response.body, Reply::class.java)
        // A null code also counts as a refusal, as does any code that is not exactly "0". The
        // server's message, which may be null, goes into the exception.
        if (reply.code != "0") {
            throw TransitException(TransitErrorCode.ERROR_SERVER, reply.message)
        }
        return gson.fromJson(reply.data, type)
    }

    /**
     * The envelope that every reply shares; data stays a raw JsonElement so that post can convert
     * it to whatever type each call asks for.
     */
    private class Reply(val code: String?, val message: String?, val data: JsonElement?)

    /**
     * Wraps the uploaded logs as the request body; its checkParams always returns true.
     */
    private class LogRecordRequest(val logs: List<Log>) : TransitRequest() {
        override fun checkParams() = true
    }
}
