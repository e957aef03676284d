/*
 * Models a text message event as a kotlinx-serializable data class whose type and app_id override
 * AbstractEvent members.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

/**
 * Only text_without_at_bot has a default, so decoding accepts input lacking it and leaves it null.
 */
@Serializable
data class FeiShuTextMessageEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val root_id: String,
    val parent_id: String,
    val open_chat_id: String,
    val chat_type: String,
    val msg_type: String,
    val open_id: String,
    val open_message_id: String,
    val is_mention: Boolean,
    val text: String,
    val text_without_at_bot: String? = null,
) : AbstractEvent() {

    companion object {
        const val TYPE = "message"
        const val MSG_TYPE = "text"
    }

}
