/*
 * Casts each incoming AbstractBody to KanbanArchivedUpdateMO and passes it, with the unchanged id
 * string, to block; block's Boolean is returned as is.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanArchivedUpdateMO

class BoardArchivedUpdateDispatcher(private val block: (String, KanbanArchivedUpdateMO) -> kotlin.Boolean) :
    (String, AbstractBody) -> kotlin.Boolean {
    fun invokeArchivedUpdate(boardId: String, body: AbstractBody) = block(boardId, body as KanbanArchivedUpdateMO)

    override fun invoke(boardId: String, body: AbstractBody) = invokeArchivedUpdate(boardId, body)
}
