/*
 * Serializable query holding an open id, plus its GET method and path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuBotInfoQ(
    val openId: String
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "feishu/bot/info"
    }
}
