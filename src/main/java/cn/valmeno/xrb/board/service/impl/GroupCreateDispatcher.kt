package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.GroupCreateMO

/**
 * Adapts a handler for [GroupCreateMO] to any [AbstractBody] by casting the body.
 */
class GroupCreateDispatcher(
        private val handler: (String?, GroupCreateMO) -> Boolean
) : (String?, AbstractBody) -> Boolean {

    /**
     * Unchecked cast: any other AbstractBody subtype throws ClassCastException here, before the
     * handler runs.
     */
    override fun invoke(p1: String?, p2: AbstractBody) = handler.invoke(p1, p2 as GroupCreateMO)

}
