/*
 * Menu handler that opens the image preview, passing the file adapter's full list and the chosen
 * attachment.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class AttachmentRemoveHandler(private val activity: CardDetailActivity) : (AttachmentVO) -> Unit {
    override fun invoke(it: AttachmentVO) {
        activity.previewImages(activity.fileAdapter.data, it)
    }
}
