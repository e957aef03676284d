/*
 * Adapts CardConverter's deadline update to the (String?, KBCardDeadlineUpdateMO) -> Boolean type
 * by handing both arguments, in order, to onCardDeadlineUpdate.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardDeadlineUpdateMO

internal class CardDeadlineUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardDeadlineUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardDeadlineUpdateMO)
            = converter.onCardDeadlineUpdate(p1, p2)

}
