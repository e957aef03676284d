/*
 * Describes the GET request that exports one kanban to an Excel file, optionally including
 * archived tasks.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * 导出看板到excel的http请求
 */
@Serializable
data class KanbanExcelExportQ(
    /** 导出excel文件的文件名 */
    val fileName: String,
    /** 是否包含归档的任务 */
    val withArchived: Boolean,
    /** 看板id */
    val kanbanId: String
) {
    companion object {
        /**
         * The import request in KanbanExcelImportQ uses this same path with POST.
         */
        const val URL = "kanban/excel"
        const val METHOD = "GET"
    }
}
