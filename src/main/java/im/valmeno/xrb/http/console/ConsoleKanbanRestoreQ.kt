/*
 * Serializable request body that restores one blocked kanban, identified by its ID.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 描述：处理被[封禁的]看板-恢复 - 请求实体
 */
@Serializable
data class ConsoleKanbanRestoreQ(
    // 看板ID
    val kanbanId: String
) {
    /**
     * Uses PUT, like the blockade request, but a different path.
     */
    companion object {
        const val METHOD = "PUT"

        const val URL = "console/kanban/restore"
    }
}
