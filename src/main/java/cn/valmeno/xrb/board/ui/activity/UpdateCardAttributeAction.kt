/*
 * Reloads a card's cover attachment, tags it with the board id and card name, and refreshes that
 * card's adapter row with a payload.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AislePayload
import cn.valmeno.xrb.board.ui.domain.CardVO

/**
 * 更新卡片某个属性
 */
internal suspend fun BoardDetailActivityK.updateCardAttribute(
        aisleId: String,
        cardId: String,
        card: CardVO,
        position: Int,
        payload: AislePayload) {
    card.attachmentDTO = facadeOf.runInBackground {
        // Without a coverId, the card's attachment is set to null.
        val dto = card.coverId?.let { facadeOf.getAttachment(cardId, it) }
        dto?.boardId = facadeOf.boardId
        dto?.cardName = card.name
        dto
    }
    adapterOf.notifyItemChanged(position, payload)
}
