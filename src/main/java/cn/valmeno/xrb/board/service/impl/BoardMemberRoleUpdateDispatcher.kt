/*
 * Adapts a KanbanMemberRoleUpdateMO handler to the generic (String, AbstractBody) -> Boolean type:
 * invoke calls dispatchMemberRoleUpdate, which casts the body and hands it with the string to the
 * handler; a different body class throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberRoleUpdateMO

/**
 * BoardMemberRoleUpdateDispatcher
 *
 * 接收看板成员角色修改消息
 */
class BoardMemberRoleUpdateDispatcher(private val handler: (String, KanbanMemberRoleUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchMemberRoleUpdate(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanMemberRoleUpdateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchMemberRoleUpdate(from, body)
}
