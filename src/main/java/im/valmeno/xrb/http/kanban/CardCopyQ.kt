/*
 * Serializable POST request to card/copy that names a card, its source and target kanbans, and an
 * aisle.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 复制卡片
 */
@Serializable
data class CardCopyQ(
    val id: String,
    val fromKanbanId: String,
    val toKanbanId: String,
    val aisleId:String
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "card/copy"
    }
}
