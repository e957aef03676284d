/*
 * Serializable request carrying a url and an optional ttl that defaults to null.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class ShortUrlCreateQ(
    val url: String,
    val ttl: Long? = null
) {
    /**
     * Relative endpoint path and HTTP method for this request.
     */
    companion object {
        const val URL = "url/create"
        const val METHOD = "POST"
    }
}
