/*
 * Serializable request body that batches card and kanban ids into one lookup; the companion holds
 * its HTTP method and path.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * @desc : 获取看板和卡片信息
 */

@Serializable
data class BatchKanbanCardInfoQ(
    /**
     * 卡片/看板列表
     */
    val params: List<BatchMixParam>
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "batch/mix/info"
    }
}
