package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.GroupRenameMO

/**
 * Adapts a handler for [GroupRenameMO] to any [AbstractBody] by casting the body.
 */
class GroupRenameDispatcher(
        private val handler: (String?, GroupRenameMO) -> Boolean
) : (String?, AbstractBody) -> Boolean {

    /**
     * The cast runs before delegation, so a wrong body never reaches the wrapped handler.
     */
    override fun invoke(p1: String?, p2: AbstractBody) = handler.invoke(p1, p2 as GroupRenameMO)

}
