/*
 * Exposes CardConverter's comment-count update as a function value; a null first argument is
 * passed on as is, so its handling rests with the converter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.CardConverter
import im.valmeno.xrb.msg.mo.kanban.KBCardCommentCountUpdateMO

internal class CardCommentCountUpdateHandler(
        private val converter: CardConverter
) : (String?, KBCardCommentCountUpdateMO) -> Boolean {

    override fun invoke(p1: String?, p2: KBCardCommentCountUpdateMO)
            = converter.onCardCommentCountUpdate(p1, p2)

}
