/*
 * Passes both arguments unchanged to CardConverter.onCardMemberAdd and returns its Boolean; its
 * type fits CardMemberAddDispatcher's handler parameter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberAddMO

internal class CardMemberAddHandler(private val converter: CardConverter) : (String?, KBCardMemberAddMO) -> Boolean {
    override fun invoke(p1: String?, p2: KBCardMemberAddMO) = converter.onCardMemberAdd(p1, p2)
}
