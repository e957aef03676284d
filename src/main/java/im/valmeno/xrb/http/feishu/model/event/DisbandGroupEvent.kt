/*
 * Serializable chat_disband event, carrying a chat id and operator on top of AbstractEvent's
 * app_id and type.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class DisbandGroupEvent(
    override val app_id: String, override val type: String, val chat_id: String, val operator: Operator
) : AbstractEvent() {

    companion object {
        const val TYPE = "chat_disband"
    }

}
