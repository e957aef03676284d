/*
 * Menu action that asks the facade to delete the attachment permanently, passing its id and name.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class PermanentDeleteAction(
    private val activity: CardDetailActivity,
    private val attachment: AttachmentVO
) : () -> Unit {
    override fun invoke() {
        activity.facade.deleteAttachmentPermanently(attachment.attachmentId, attachment.name)
    }
}
