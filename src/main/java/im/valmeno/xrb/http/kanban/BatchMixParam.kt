/*
 * One entry of a batch lookup, pairing an id with whether it names a card or a kanban.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class BatchMixParam(
    val id: String, // 卡片/看板的id
    val type: String // 卡片/看板
) {
    /**
     * type is a plain String, so nothing enforces these two values.
     */
    companion object {
        const val ID_TYPE_CARD = "card"
        const val ID_TYPE_KANBAN = "kanban"
    }
}
