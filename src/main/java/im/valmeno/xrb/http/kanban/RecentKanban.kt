/*
 * Serializable kanban-and-time record whose equality and hash rest on kanbanId alone, not on time.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 最近打开的看板ID
 *
 */
@Serializable
data class RecentKanban(
    /**
     * 看板ID
     */
    val kanbanId: String,
    /**
     * 最近打开的时间
     */
    val time: String,
) {
    /**
     * Two entries with the same kanbanId but different times are equal, so a hash set keeps only
     * one.
     */
    override fun equals(other: Any?): Boolean {
        return other is RecentKanban && this.kanbanId == other.kanbanId
    }

    override fun hashCode(): Int {
        return this.kanbanId.hashCode()
    }
}
