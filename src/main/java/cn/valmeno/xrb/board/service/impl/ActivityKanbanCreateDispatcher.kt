/*
 * Lets a handler for KBActivityKanbanCreateMO be called as a (String, AbstractBody) -> Boolean:
 * invoke casts the body and returns the handler's result, throwing ClassCastException on another
 * body type.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBActivityKanbanCreateMO

class ActivityKanbanCreateDispatcher(private val handler: (String, KBActivityKanbanCreateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    @Suppress("UNUSED")
    fun dispatchKanbanCreate(from: String, body: AbstractBody): Boolean = handler(from, body as KBActivityKanbanCreateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchKanbanCreate(from, body)
}
