package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KanbanShareEnableUpdateMO

/**
 * ShareEnableUpdateDispatcher
 * 接收看板分享信息修改消息
 */
class ShareEnableUpdateDispatcher(private val handler: (String, KanbanShareEnableUpdateMO) -> Boolean) {

    /**
     * A body that is not a KanbanShareEnableUpdateMO throws ClassCastException; otherwise the
     * handler's Boolean is returned unchanged.
     */
    @Suppress("UNUSED")
    fun dispatchShareEnableUpdate(from: String, body: AbstractBody): Boolean = handler(from, body as KanbanShareEnableUpdateMO)
}
