/*
 * Serializable request body that switches a board's protection mode on or off, sent with the PUT
 * verb and path below.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * PUT /kanban/protection
 */
@Serializable
data class KanbanProtectionUpdateQ(
    /**
     * 看板ID
     */
    val kanbanId: String,
    /**
     * 是否开启保护模式
     */
    val protection: Boolean,
) {

    companion object {
        const val METHOD = "PUT"
        const val URL = "kanban/protection"
    }

}
