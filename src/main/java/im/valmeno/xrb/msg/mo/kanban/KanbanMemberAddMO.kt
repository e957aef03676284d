/*
 * Serializable request body for adding an account to a kanban by id. When omitted, it defaults to
 * a direct invite with the role "member". The companion pairs it with command 2003 and version 1.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 添成员接口[id]：看板ID；[accountId]：成员ID；[inviterAId]：邀请人ID；[inviteType]：邀请类型；[inviteRole]：邀请时的成员角色；[source]：来源
 */
@Serializable
data class KanbanMemberAddMO(
    val id: String,
    val accountId: String,
    val inviterAId: String? = null,
    val inviteType: InviteType = InviteType.INVITE_TYPE_DIRECT,
    val inviteRole: String = "member",
    val source: String? = null,
) : AbstractBody() {
    /**
     * kotlinx.serialization writes these constants by their names, so renaming one changes the
     * value on the wire.
     */
    enum class InviteType {
        INVITE_TYPE_DIRECT,
        INVITE_TYPE_LINK,
        INVITE_TYPE_FEI_SHU_ISV_LINK,
    }

    companion object {
        /**
         * Reuses CMD_KANBAN_MEMBER_ADD (2003), which ties this body to that code.
         */
        const val CMD = CMD_KANBAN_MEMBER_ADD
        const val VER = 1
    }
}
