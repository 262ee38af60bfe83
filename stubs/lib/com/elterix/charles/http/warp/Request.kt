// Stand-in for the charles-http client's request and response (not served by any registry).
package com.elterix.charles.http.warp

class Request(val url: String, val body: String = "") {
    val headers = linkedMapOf<String, String>()

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }
}

class Response(val code: Int, val body: String)
