package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.UserCardWatchUpdateMO

/**
 * Casts the body to [UserCardWatchUpdateMO] for its handler; any other body throws ClassCastException.
 */
class CardWatchUpdateDispatcher(private val handler: (String?, UserCardWatchUpdateMO) -> Boolean) : (String?, AbstractBody) -> Boolean {
    override fun invoke(p1: String?, p2: AbstractBody) = handler(p1, p2 as UserCardWatchUpdateMO)
}
