/*
 * Holds an image message event as a kotlinx-serializable data class whose property names must
 * match the incoming snake_case keys exactly, with type and app_id overriding AbstractEvent.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuImgeMessageEvent(
    override val type: String, // message
    override val app_id: String,
    val tenant_key: String,
    val root_id: String,
    val parent_id: String,
    val open_chat_id: String,
    val chat_type: String,
    val msg_type: String, //image
    val open_id: String,
    val open_message_id: String,
    val is_mention: Boolean,
    val image_height: String,
    val image_width: String,
    val image_key: String
) : AbstractEvent() {
    /**
     * Constants hold the literal type and msg_type strings that identify this event kind.
     */
    companion object {
        const val MSG_TYPE = "image"
        const val TYPE = "message"
    }
}
