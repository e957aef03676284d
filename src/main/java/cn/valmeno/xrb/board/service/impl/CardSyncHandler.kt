/*
 * Exposes CardConverter.onCardSync as a function of a nullable string and a sync message, adding
 * no checks of its own.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardSyncMO

internal class CardSyncHandler(
        private val converter: CardConverter
) : (String?, KBCardSyncMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardSyncMO) = converter.onCardSync(p1, p2)

}
