/*
 * Wraps CardConverter as a function of a nullable string and an archived-update message, passing
 * both arguments on unchanged and returning the converter's Boolean.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardArchivedUpdateMO

internal class CardArchivedUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardArchivedUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardArchivedUpdateMO)
            = converter.onCardArchivedUpdate(p1, p2)

}
