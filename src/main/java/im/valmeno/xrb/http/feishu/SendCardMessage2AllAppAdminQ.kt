/*
 * Serializable request holding only a card string, plus endpoint path and method constants.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class SendCardMessage2AllAppAdminQ(
    val cardStructJson: String
) {
    companion object {
        const val URL = "feishu/bot/admin/card_message"
        const val METHOD = "POST"
    }
}
