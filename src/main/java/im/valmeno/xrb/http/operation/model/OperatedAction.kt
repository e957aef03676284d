package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * 已经被操作的行为
 */
@Serializable
data class OperatedAction(
    /**
     * 行为ID
     */
    val action: Int,
    /**
     * 执行次数
     */
    val totalCount: Int,
)
