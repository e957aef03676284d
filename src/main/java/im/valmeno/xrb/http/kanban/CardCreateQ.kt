/*
 * Serializable POST request to card/create that carries the card id and name, the kanban id, and
 * the aisle's id and name.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 创建卡片
 */
@Serializable
data class CardCreateQ(
    val kanbanId:String,
    val id:String,
    val aisleId:String,
    val name:String,
    val aisleName:String,
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "card/create"
    }
}
