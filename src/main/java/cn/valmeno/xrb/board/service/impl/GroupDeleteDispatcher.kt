package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.GroupDeleteMO

/**
 * Adapts a handler for [GroupDeleteMO] to any [AbstractBody] by casting the body.
 */
class GroupDeleteDispatcher(
        private val handler: (String?, GroupDeleteMO) -> Boolean
) : (String?, AbstractBody) -> Boolean {

    /**
     * Must only receive GroupDeleteMO bodies, because any other body makes the cast throw
     * ClassCastException.
     */
    override fun invoke(p1: String?, p2: AbstractBody) = handler.invoke(p1, p2 as GroupDeleteMO)

}
