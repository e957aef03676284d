/*
 * Serializable response holding a jsapi ticket string and its Long expireIn value.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeishuJsApiTicketR(
  val ticket: String,
  val expireIn: Long,
)
