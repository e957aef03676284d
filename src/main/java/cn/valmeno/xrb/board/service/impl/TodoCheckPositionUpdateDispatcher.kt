package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBCheckPositionUpdateMO

/**
 * Casts the body to [KBCheckPositionUpdateMO] for its handler; any other body throws ClassCastException.
 */
class TodoCheckPositionUpdateDispatcher(private val handler: (String, KBCheckPositionUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    override fun invoke(p1: String, p2: AbstractBody) = handler(p1, p2 as KBCheckPositionUpdateMO)
}
