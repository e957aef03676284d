/*
 * Serializable model of a file message event that carries chat, sender and message identifiers
 * plus the file key, overriding type and app_id from AbstractEvent.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuFileMessageEvent(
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
    val file_key: String
) : AbstractEvent() {
    /**
     * Holds the "file" msg_type and "message" type string constants.
     */
    companion object {
        const val MSG_TYPE = "file"
        const val TYPE = "message"
    }
}
