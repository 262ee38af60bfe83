/*
 * Adds a SHA-256 signature header to outgoing requests in an interceptor chain. intercept passes a
 * request through unchanged when its URL contains an excluded path. Otherwise it gathers the URL
 * query parameters and the non-excluded headers into one map. sign then builds a string from the
 * timestamp header, that map, the body and a decrypted secret key, and hex-encodes its digest. The
 * result is set as x-snbps-sign before the request proceeds.
 */
package unnamed

import com.elterix.charles.http.intercept.IInterceptChain
import com.elterix.charles.http.intercept.IInterceptor
import com.elterix.charles.http.utils.HttpUrl
import com.elterix.charles.http.warp.Request
import com.elterix.charles.http.warp.Response
import com.elterix.logan.Logan
import com.elterix.transit.rta.utils.AppUtils
import com.elterix.transit.rta.utils.DigitalStorage
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.text.Charsets

final class SignatureInterceptor(): IInterceptor {

    override fun intercept(chain: IInterceptChain): Response {
        val requestWrap = chain.requestWrap
        // 待签名参数
        val unsignedParams = mutableMapOf<String, String>()
        // 请求URL
        val unsignedRequestUrl = requestWrap.url
        // 需要排除的路径
        val unsignedPath = unsignedPathArr.firstOrNull { unsignedRequestUrl.contains(it) }
        // 排除这些请求
        if (unsignedPath.isNullOrBlank().not()) {
            // 直接返回
            return chain.proceed(requestWrap)
        }
        // Query parameters go in first, so a header with the same key overwrites the parameter's
        // value.
        HttpUrl.Builder().url(requestWrap.url).params.forEach {
            unsignedParams[it.key] = it.value
        }
        requestWrap.headers.forEach {
            // 只保留 除了排除的header
            if (!excludedHeadersArr.contains(it.key)){
                // Values are trimmed, so surrounding whitespace cannot change the signed string.
                unsignedParams[it.key] = it.value.trim()
            }
        }
        // The sign header is added only after the map is built, so its value never feeds into its
        // own signature.
        requestWrap.addHeader("x-snbps-sign", sign(requestWrap, unsignedParams))
        return chain.proceed(requestWrap)
    }
    private fun sign(requestWrap: Request, params: MutableMap<String, String>): String {
        val secretKey = DigitalStorage.instance.getDecryptedString("InitSDKCheckerIntercept.KEY_APP_SECRET_KEY")
        val builder = StringBuilder().apply{
            // If the timestamp header is absent, string interpolation writes the text "null" here.
            append("x-snbps-timestamp=${requestWrap.headers["x-snbps-timestamp"]}")
            append(AppUtils.buildSignString(params).takeUnless { it.isNullOrBlank() }.orEmpty())
            append(
                if (requestWrap.body.isEmpty()) "" else "&${requestWrap.body}"
            )
        }
        // 日志中不输出secretKey
        val loggedString = builder.toString() + "&secretKey=***"
        // The logged copy is taken before the key is appended, so logs only ever show "***".
        val signString = builder.append("&secretKey=").append(secretKey).toString()
        val isUpload = requestWrap.url.contains("/v2/mobile/file/upload")
        if (!isUpload) {
            Logan.debug("Unsigned Params >>>\n$loggedString")
        }
        val sig = if (signString.isEmpty()) "" else {
            val bytes = signString.toByteArray(Charsets.UTF_8)
            // If SHA-256 is unavailable, the digest is null and an empty signature header is still
            // sent.
            val digest = try {
                val instance = MessageDigest.getInstance("SHA-256")
                instance.update(bytes)
                instance.digest()
            } catch (e: NoSuchAlgorithmException) {
                null
            }
            digest?.let { HexUtil.bytesToHex(it) } ?: ""
        }
        Logan.debug("SignatureSHA256 >>>\n$sig")
        return sig
    }

    /**
     * Paths are matched as URL substrings; header names must match exactly, including case.
     */
    companion object {
        /**
         * 不需要加签的路径
         */
        @JvmField
        val unsignedPathArr = arrayOf("/v1/log/record")
        //排除header
        @JvmField
        val excludedHeadersArr = arrayOf("content-type", "accept-language", "x-snbps-timestamp","x-snbps-sign")
    }
}
