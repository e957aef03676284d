/*
 * Wraps CardConverter's remind update as a function value; invoke adds no logic, so its Boolean
 * result is exactly what onCardRemindUpdate returns.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardRemindUpdateMO

internal class CardRemindUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardRemindUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardRemindUpdateMO) = converter.onCardRemindUpdate(p1, p2)

}
