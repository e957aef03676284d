/*
 * Delegates to CardConverter.onCardLabelAdd with both arguments unchanged, in the function type
 * CardLabelAddDispatcher's handler parameter requires.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelAddMO

internal class CardLabelAddHandler(private val converter: CardConverter) : (String?, KBCardLabelAddMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardLabelAddMO) = converter.onCardLabelAdd(p1, p2)
}
