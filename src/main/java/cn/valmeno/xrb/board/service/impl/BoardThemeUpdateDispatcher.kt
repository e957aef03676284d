/*
 * Narrows the generic body to KanbanThemeUpdateMO and calls block with it and the id, returning
 * block's result; any other body type throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanThemeUpdateMO

class BoardThemeUpdateDispatcher(private val block: (String, KanbanThemeUpdateMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeThemeUpdate(boardId: String, body: AbstractBody) = block(boardId, body as KanbanThemeUpdateMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeThemeUpdate(boardId, body)
}
