/*
 * Serializable reply: ticket, url and lifetime in seconds, named exactly as the JSON keys.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

@Serializable
data class WeiXinTempQrR (
    val ticket: String,
    val expire_seconds: Long,
    val url: String
)
