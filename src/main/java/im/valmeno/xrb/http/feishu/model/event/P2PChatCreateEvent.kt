/*
 * Serializable event with tenant, chat, operator and user fields that fills in AbstractEvent's
 * type and app_id.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class P2PChatCreateEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val chat_id: String,
    val operator: Operator,
    val user: FeiShuUserInfo,
) : AbstractEvent() {
    companion object {
        /**
         * The type value this event kind carries.
         */
        const val TYPE = "p2p_chat_create"
    }
}
