/*
 * Serializable response holding one shortUrl string.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class ShortUrlR(
    val shortUrl: String
)
