/*
 * Serializable request pairing a list of open IDs with a body string, plus constants for its POST
 * method and relative path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class SendTextMessageQ(
    val openIds: List<String>,
    val body: String
){
    companion object {
        const val METHOD = "POST"
        const val URL = "feishu/bot/text_message"
    }
}
