/*
 * Models an inbound chat-bot message body for kotlinx.serialization; properties with defaults may
 * be missing from the input, all others must be present, and the companion pairs an HTTP method
 * with a relative receive path.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkInteractiveQ(
    val msgtype: String,
    val text: AtTextMessage,
    val msgId: String,
    val createAt: String,
    val conversationType: String,
    val conversationId: String,
    val conversationTitle: String? = null,
    val senderId: String,
    val senderNick: String,
    val senderCorpId: String? = null,
    val sessionWebhook: String,
    val sessionWebhookExpiredTime: Long,
    val isAdmin: Boolean = false,
    val chatbotCorpId: String? = null,
    val isInAtList: Boolean = false,
    val senderStaffId: String? = null,
    val chatbotUserId: String,
    val atUsers: List<AtUserIdInfo>? = null
) {
    /**
     * Both values are const, so they work wherever a compile-time constant is required.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "dingtalk/message/receive"
    }
}
