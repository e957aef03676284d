/*
 * Makes a KanbanDescUpdateMO handler usable wherever a (String, AbstractBody) -> Boolean is
 * expected: invoke calls dispatchDescUpdate, which casts the body and returns the handler's
 * answer.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanDescUpdateMO

/**
 * 接收看板描述修改消息
 */
class BoardDescUpdateDispatcher(private val handler: (String, KanbanDescUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchDescUpdate(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanDescUpdateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchDescUpdate(from, body)
}
