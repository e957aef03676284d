/*
 * Serializable request with optional code and deviceId, both null by default; the companion pairs
 * it with GET on card/widget/expires/info.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuWidgetInfoQ(
    val code: String? = null,
    val deviceId: String? = null,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/widget/expires/info"
    }
}
