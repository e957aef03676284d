/*
 * Serializable request holding a single cardStructJson string, with constants for its POST method
 * and relative URL path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class SendCardMessage2AllFeishuUsersQ(
    val cardStructJson: String
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "feishu/bot/all/card_message"
    }
}
