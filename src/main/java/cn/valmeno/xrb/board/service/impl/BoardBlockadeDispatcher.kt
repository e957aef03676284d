/*
 * Turns a KanbanBlockadeMO handler into a generic (String, AbstractBody) -> Boolean; invoke goes
 * through dispatchBlockade, whose cast throws ClassCastException for any other body.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanBlockadeMO

/**
 * 接收看板屏蔽信息
 */
class BoardBlockadeDispatcher(private val handler: (String, KanbanBlockadeMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchBlockade(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanBlockadeMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchBlockade(from, body)
}
