package im.valmeno.xrb.msg.mo.kanban

import kotlinx.serialization.Serializable

/**
 * Check项负责人
 */
@Serializable
data class CheckMember(
    val accountId: String,
)
