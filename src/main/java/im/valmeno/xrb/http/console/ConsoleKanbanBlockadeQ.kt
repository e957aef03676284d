/*
 * Serializable request body that blocks or unblocks several kanbans at once, applying one shared
 * reason to all of them.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 描述：封禁/解封看板 - 请求实体
 */
@Serializable
data class ConsoleKanbanBlockadeQ(
    val kanbanIds: MutableList<String>,
    // 操作备注
    val reason: String,
    // true:封禁  false:解封
    val blockade: Boolean
) {
    /**
     * HTTP method and relative path for sending this body.
     */
    companion object {
        const val METHOD = "PUT"

        const val URL = "console/kanban/blockade"
    }
}
