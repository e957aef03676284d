/*
 * Serializable request body for the interactive card endpoint; the companion's URL is a relative
 * path, sent with METHOD.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkInteractiveCardQ(
    val corpId: String,
    val outTrackId: String,
    val userId: String,
    val content: String,
) {
    companion object {
        const val URL = "dingtalk/interactive/card"
        const val METHOD = "POST"
    }
}
