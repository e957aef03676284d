/*
 * Request type with no fields; its companion holds the POST method and newbie/kanban path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 为新手任务创建看板
 */
@Serializable
class NewbieTaskKanbanCreateQ {
    companion object {
        const val METHOD = "POST"
        const val URL = "newbie/kanban"
    }
}
