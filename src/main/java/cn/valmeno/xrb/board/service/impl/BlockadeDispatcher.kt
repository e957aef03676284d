package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanBlockadeMO

/**
 * 接收看板屏蔽信息
 */
class BlockadeDispatcher(private val handler: (String, KanbanBlockadeMO) -> Boolean) {

    /**
     * A body that is not a KanbanBlockadeMO throws ClassCastException first.
     */
    @Suppress("UNUSED")
    fun dispatchBlockade(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanBlockadeMO)
}
