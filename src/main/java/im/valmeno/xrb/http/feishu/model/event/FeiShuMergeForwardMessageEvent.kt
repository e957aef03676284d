/*
 * Holds one serializable merged-forward message event, whose msg_list nests further AbstractEvent
 * entries, with type and app_id overriding the base class members.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuMergeForwardMessageEvent(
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
    /**
     * 飞书群聊id
     */
    val chat_id: String,
    val user: String,

    val msg_list: List<AbstractEvent>
) : AbstractEvent() {
    /**
     * Fixed type and msg_type strings for this event kind; the constructor does not enforce them.
     */
    companion object {
        const val TYPE = "message"
        const val MSG_TYPE = "merge_forward"
    }
}
