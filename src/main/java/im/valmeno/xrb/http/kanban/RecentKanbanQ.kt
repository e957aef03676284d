/*
 * Request type with no fields; its companion holds the GET method and kanban/recent path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 获取最近打开的看板ID
 */
@Serializable
class RecentKanbanQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/recent"
    }
}
