/*
 * Serializable request for the feishu jsapi ticket path, sent as GET, with an optional tenant key.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeishuJsApiTicketQ(
  val tenantKey: String? = null,
) {
  companion object {

    const val METHOD = "GET"

    const val URL = "feishu/jsapi/ticket"
  }
}
