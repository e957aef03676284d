/*
 * Packages CardConverter's description update as a function value; it holds no state beyond the
 * converter, so one instance can serve repeated calls.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardDescUpdateMO

internal class CardDescUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardDescUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardDescUpdateMO) = converter.onCardDescUpdate(p1, p2)

}
