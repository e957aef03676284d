/*
 * Casts each body to KanbanSyncMO before the handler sees it and returns the handler's Boolean
 * unchanged; a body of another class throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanSyncMO

/**
 * 接收看板同步消息
 */
class BoardSyncDispatcher(private val handler: (String, KanbanSyncMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchSync(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanSyncMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchSync(from, body)
}
