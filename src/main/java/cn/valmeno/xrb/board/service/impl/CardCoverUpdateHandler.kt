/*
 * Turns CardConverter's cover update into a callable function object whose Boolean result comes
 * straight from onCardCoverUpdate, with no extra checks.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardCoverUpdateMO

internal class CardCoverUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardCoverUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardCoverUpdateMO) = converter.onCardCoverUpdate(p1, p2)

}
