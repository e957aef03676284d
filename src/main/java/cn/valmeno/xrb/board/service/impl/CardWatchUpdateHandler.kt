/*
 * Adapts CardConverter's card-watch update to a function type; unlike most card handlers here, its
 * message type comes from the user package.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.user.UserCardWatchUpdateMO

internal class CardWatchUpdateHandler(
        private val converter: CardConverter
) : (String?, UserCardWatchUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: UserCardWatchUpdateMO)
            = converter.onUserCardWatchUpdate(p1, p2)

}
