/*
 * Casts any AbstractBody to GroupKanbanMoveUpdateMO for the wrapped handler and returns its
 * Boolean; any other body throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.GroupKanbanMoveUpdateMO

import kotlin.jvm.internal.Lambda

/**
 * The arity 2 given to Lambda matches the two parameters of invoke.
 */
class UserGroupKanbanMoveDispatcher(private val handler: (String?, GroupKanbanMoveUpdateMO) -> Boolean) :
    Lambda<Boolean>(2), Function2<String?, AbstractBody, Boolean> {
    override fun invoke(senderId: String?, body: AbstractBody): Boolean {
        return handler.invoke(senderId, body as GroupKanbanMoveUpdateMO)
    }
}
