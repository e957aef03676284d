/*
 * GET request to card whose only field is the card id.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 获取卡片信息
 */
@Serializable
data class CardInfoQ(
    val id: String
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "card"
    }
}
