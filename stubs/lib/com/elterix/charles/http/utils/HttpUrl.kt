// Stand-in for the charles-http client's URL helper (not served by any registry): the query parameters of a URL.
package com.elterix.charles.http.utils

import java.net.URI
import java.net.URLDecoder

class HttpUrl {
    class Builder {
        var params: Map<String, String> = emptyMap()
            private set

        fun url(url: String) = apply {
            params = URI(url).rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                val (name, value) = (it.split("=", limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
                name to value
            }
        }
    }
}
