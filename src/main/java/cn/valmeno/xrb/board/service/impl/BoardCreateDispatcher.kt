/*
 * Narrows the generic AbstractBody to KanbanCreateMO before calling the handler, so the handler
 * only receives that type; any other body type throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanCreateMO

/**
 * 接收看板新增消息
 */
class BoardCreateDispatcher(private val handler: (String, KanbanCreateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchCreate(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanCreateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchCreate(from, body)
}
