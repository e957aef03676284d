/*
 * Serializable request pairing a list of open IDs with a cardStructJson string, plus constants for
 * its POST method and relative path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class SendCardMessageQ(
    val openIds: List<String>,
    val cardStructJson: String
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "feishu/bot/card_message"
    }
}
