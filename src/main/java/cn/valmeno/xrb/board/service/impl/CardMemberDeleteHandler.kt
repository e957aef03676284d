/*
 * Forwards a nullable first argument and a KBCardMemberDeleteMO to
 * CardConverter.onCardMemberDelete, in the function type CardMemberDeleteDispatcher accepts as its
 * handler.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberDeleteMO

internal class CardMemberDeleteHandler(private val converter: CardConverter) : (String?, KBCardMemberDeleteMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardMemberDeleteMO) = converter.onCardMemberDelete(p1, p2)
}
