/*
 * Serializable request pairing a list of tenant keys with a cardStructJson string; companion
 * constants give its POST method and relative path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class SendCardMessage2EnterPriseUserQ(
    val tenantKeys: List<String>,
    val cardStructJson: String
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "feishu/bot/enterprise/card_message"
    }
}
