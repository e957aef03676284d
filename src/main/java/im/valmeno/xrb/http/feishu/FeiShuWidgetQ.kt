/*
 * Query with two optional fields; its companion supplies the GET method and relative path for the
 * request.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuWidgetQ(
    val code: String? = null,
    val deviceId: String? = null
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/widget/expires"
    }
}
