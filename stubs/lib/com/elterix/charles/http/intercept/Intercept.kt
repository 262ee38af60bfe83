// Stand-in for the charles-http client (not served by any registry): an interceptor chain whose last link
// sends the request with HttpURLConnection.
package com.elterix.charles.http.intercept

import com.elterix.charles.http.warp.Request
import com.elterix.charles.http.warp.Response
import java.net.HttpURLConnection
import java.net.URL

interface IInterceptor {
    fun intercept(chain: IInterceptChain): Response
}

interface IInterceptChain {
    val requestWrap: Request

    fun proceed(request: Request): Response
}

class InterceptChain(
    private val interceptors: List<IInterceptor>,
    override val requestWrap: Request,
    private val index: Int = 0
) : IInterceptChain {
    override fun proceed(request: Request): Response {
        if (index < interceptors.size) {
            return interceptors[index].intercept(InterceptChain(interceptors, request, index + 1))
        }
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        request.headers.forEach { connection.setRequestProperty(it.key, it.value) }
        connection.outputStream.use { it.write(request.body.toByteArray()) }
        val code = connection.responseCode
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        return Response(code, stream.bufferedReader().use { it.readText() })
    }
}
