/*
 * Sets or clears a card's cover through the facade and shows a toast when the result arrives.
 */
package cn.valmeno.xrb.board.ui.activity

internal class CoverHandler(private val activity: CardDetailActivity) : (String, Boolean) -> Unit {
    override fun invoke(attachmentId: String, remove: Boolean) {
        val vo = activity.facade.currentCard()
        val boardId = vo?.boardId
        // Nothing is sent when no card or board id is loaded.
        if (boardId == null) {
            return
        }
        // Removing the cover sends an empty cover id.
        activity.facade.updateCover(boardId, if (remove) "" else attachmentId)
            .observe(activity, CoverObserver(activity, remove, attachmentId))
    }
}
