/*
 * Serializable PUT request body that pairs a person's avatar, name and openId with target kanban
 * and card identifiers, plus its path constant.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuKanbanCardMemberAddQ(
    var avatar: String,
    var name: String,
    var openId: String,
    val kanbanId: String,
    val cardId: String,
    val cardName: String,
) {
    companion object {
        const val URL = "feiShu/kanban/card/member"
        const val METHOD = "PUT"
    }
}
