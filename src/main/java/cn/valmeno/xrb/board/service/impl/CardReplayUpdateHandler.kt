/*
 * Makes CardConverter.onCardReplayUpdate callable as a function value that takes a nullable string
 * and a KBCardReplayUpdateMO and returns its Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.card.KBCardReplayUpdateMO

internal class CardReplayUpdateHandler(
        private val converter: CardConverter
) :  (String?, KBCardReplayUpdateMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardReplayUpdateMO) = converter.onCardReplayUpdate(p1, p2)

}
