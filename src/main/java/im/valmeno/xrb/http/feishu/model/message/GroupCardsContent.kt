/*
 * Content holding one chat id to share; MSG_TYPE gives share_chat.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class GroupCardsContent(val share_chat_id: String) : AbstractContent() {
    companion object {
        const val MSG_TYPE = "share_chat"
    }
}
