/*
 * Serializable kanban card sync body sent under command 2217, version 1; cardId may be null and
 * can be reassigned after construction.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 看版卡片同步
 */
@Serializable
data class KBCardSyncMO(
    val kanbanId: String,
    var cardId: String?
) : AbstractBody() {
    companion object {
        // 看板数据同步
        const val CMD = 2217
        const val VER = 1
    }
}
