/*
 * Serializable POST request that imports Excel data into the kanban named by kanbanId.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KanbanExcelImportQ(
    val kanbanId: String,
    val force:String
) {

    companion object {
        const val URL = "kanban/excel"
        const val METHOD = "POST"
        /**
         * These key strings equal the property names force and kanbanId.
         */
        const val KEY_FORCE = "force"
        const val KEY_KANBANID = "kanbanId"
    }
}
