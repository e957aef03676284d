/*
 * Gives a KanbanShareEnableUpdateMO handler the generic (String, AbstractBody) -> Boolean
 * signature; invoke delegates to dispatchShareEnableUpdate, which casts the body and returns the
 * handler's result, throwing ClassCastException for any other body class.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanShareEnableUpdateMO

/**
 * BoardShareEnableUpdateDispatcher
 * 接收看板分享信息修改消息
 */
class BoardShareEnableUpdateDispatcher(private val handler: (String, KanbanShareEnableUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchShareEnableUpdate(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanShareEnableUpdateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchShareEnableUpdate(from, body)
}
