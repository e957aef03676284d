package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBActivityKanbanCreateMO

/**
 * Adapts an untyped message body to the typed kanban-create handler.
 */
class KanbanCreateDispatcher(private val handler: (String, KBActivityKanbanCreateMO) -> Boolean) {
    /**
     * A body of any other type throws ClassCastException, and the handler never runs.
     */
    @Suppress("UNUSED")
    fun dispatchKanbanCreate(from: String, body: AbstractBody): Boolean = handler(from, body as KBActivityKanbanCreateMO)
}
