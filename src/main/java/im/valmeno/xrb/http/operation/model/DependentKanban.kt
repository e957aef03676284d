package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * 最依赖看板
 */
@Serializable
data class DependentKanban(
    val kanbanName: String,
)
