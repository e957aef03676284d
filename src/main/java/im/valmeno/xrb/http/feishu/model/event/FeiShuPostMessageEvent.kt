/*
 * Serializable model of a post-kind message event, carrying tenant, chat, sender and message
 * identifiers plus text, title and image keys alongside the overridden type and app_id.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

/**
 * Only text_without_at_bot and image_keys have null defaults, so only those two may be missing
 * from decoded input.
 */
@Serializable
data class FeiShuPostMessageEvent(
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
    val title: String,
    val image_keys: List<String>? = null,
) : AbstractEvent() {
    companion object {
        const val TYPE = "message"
        const val MSG_TYPE = "post"
    }
}
