/*
 * Serializable card message holding a chat or open id, the card and its options, with the POST
 * method and send endpoint kept as constants.
 */
package im.valmeno.xrb.http.feishu.model.message

import im.valmeno.xrb.http.feishu.card.CardStruct
import kotlinx.serialization.Serializable

@Serializable
data class CardMessageQ(
    val chat_id: String? = null,
    val open_id: String? = null,
    val msg_type: String = "interactive", //消息类型
    val root_id: String? = null,
    val update_multi: Boolean = false,
    val card: CardStruct
) : AbstractContent() {
    /**
     * Companion constants are not serialized, so they never appear in the message body.
     */
    companion object {
        const val METHOD = "POST"
        const val URL:String = "https://open.feishu.cn/open-apis/message/v4/send/"
    }
}
