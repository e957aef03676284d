/*
 * Serializable push message body reporting a kanban member joining or leaving, with status set to
 * IN or NOT_IN, and an optional first7AccountIds list that defaults to null.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody

import kotlinx.serialization.Serializable

/**
 * 看板成员变化状态通知(例如:加入 退出)
 */
@Serializable
data class KanbanMemberStatusMO(
    val id: String,
    val memberAccountId: String,
    /**
     * IN 或 NOT_IN
     */
    val status: Int,
    val first7AccountIds: List<String>? = null
) : AbstractBody() {
    companion object {
        /**
         * PUSH 看板成员变化状态通知(例如:加入 退出)
         * */
        const val CMD = 2023
        /**
         * Status codes for the status field; other Int values have no name here.
         */
        const val IN = 1
        const val NOT_IN = 0
        const val VER = 1
    }
}
