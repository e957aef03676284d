/*
 * GET request to card/deadline/recently with no fields, so only its companion constants carry
 * data.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 获取最近截止的卡片
 */
@Serializable
class CardDeadlineRecentlyQ() {
    companion object {
        const val METHOD = "GET"
        const val URL = "card/deadline/recently"
    }
}
