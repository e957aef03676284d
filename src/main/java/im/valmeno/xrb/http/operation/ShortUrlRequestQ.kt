/*
 * Serializable request with a single key, plus its GET endpoint path.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class ShortUrlRequestQ(
    val key: String
) {
    companion object {
        const val URL = "url/short"
        const val METHOD = "GET"
    }
}
