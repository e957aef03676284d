/*
 * Gives a KanbanLabelUpdateMO handler the generic (String, AbstractBody) -> Boolean signature;
 * invoke delegates to dispatchLabelUpdate, which casts and returns the handler's Boolean, failing
 * with ClassCastException otherwise.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelUpdateMO

/**
 * 接收看板标签修改消息
 */
class BoardLabelUpdateDispatcher(private val handler: (String, KanbanLabelUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchLabelUpdate(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanLabelUpdateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchLabelUpdate(from, body)
}
