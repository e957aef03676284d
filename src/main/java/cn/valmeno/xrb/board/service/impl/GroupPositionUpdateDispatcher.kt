package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.GroupPositionUpdateMO

/**
 * Adapts a handler for [GroupPositionUpdateMO] to any [AbstractBody] by casting the body.
 */
class GroupPositionUpdateDispatcher(
        private val handler: (String?, GroupPositionUpdateMO) -> Boolean
) : (String?, AbstractBody) -> Boolean {

    /**
     * Lets a typed handler be stored as a (String?, AbstractBody) -> Boolean; the cast restores
     * the concrete type.
     */
    override fun invoke(p1: String?, p2: AbstractBody)
            = handler.invoke(p1, p2 as GroupPositionUpdateMO)

}
