/*
 * Request body that saves a kanban template, optionally placed under a parent token.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.KanbanTemplate
import kotlinx.serialization.Serializable

/**
 * 保存看板
 */
@Serializable
data class KanbanSaveQ(
    /** 看板模板 */
    val kanban: KanbanTemplate,
    /** 父级 token */
    val parentToken: String? = null,
) {
    /**
     * Endpoint path and HTTP verb for sending this request.
     */
    companion object {
        const val URL = "kanban/save"
        const val METHOD = "POST"
    }
}
