/*
 * Serializable recycle-bin sync request carrying a timestamp; the companion gives its GET verb and
 * relative path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * /recycle/bin
 */
@Serializable
data class KanbanRecycleBinSyncQ(
    /**
     * 时间戳
     */
    val gmtRecycleBin: Long,
) {

    companion object {
        const val METHOD = "GET"
        const val URL = "kanban/recycle/bin"
    }

}
