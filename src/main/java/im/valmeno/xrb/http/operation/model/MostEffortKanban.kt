package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * 最费心看板
 */
@Serializable
data class MostEffortKanban(
    val kanbanName: String,
    val operateNumber: Long,
    val percent: String
)
