/*
 * Once MyCardFacade.getAttachment delivers the attachment, sets it as the card's new cover and
 * rebinds that card's row in the fragment's adapter.
 */
package cn.valmeno.xrb.mine.fragment

import androidx.lifecycle.Observer
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO

internal class CoverUpdateObserver(
    private val fileId: String, private val fragment: CardListFragment,
    cardId: String, private val card: ComplexCardDTO, private val position: Int
) : Observer<AttachmentDTO> {

    override fun onChanged(t: AttachmentDTO?) {
        // coverId is set even when t is null, which leaves a null cover DTO.
        card.coverId = fileId
        val cardDTO: CardDTO = card
        t?.boardId = cardDTO.boardId
        t?.cardName = card.name
        cardDTO.coverAttachmentDTO = t
        fragment.adapter.notifyItemChanged(position)
    }
}
