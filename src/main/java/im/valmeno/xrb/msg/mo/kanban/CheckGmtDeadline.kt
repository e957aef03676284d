package im.valmeno.xrb.msg.mo.kanban

import kotlinx.serialization.Serializable

/**
 * Check项截止日期
 */
@Serializable
data class CheckGmtDeadline(
    val gmtDeadline: Long,
)
