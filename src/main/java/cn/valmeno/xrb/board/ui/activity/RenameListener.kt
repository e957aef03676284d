/*
 * Confirm callback of the rename dialog that passes the new name to the facade.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.widget.bottom.InputEditTextBottomView
import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class RenameListener(private val activity: CardDetailActivity, private val attachment: AttachmentVO) :
    InputEditTextBottomView.OnConfirmListener {
    override fun onConfirm(text: String?) {
        // The rename is skipped only when the text equals the stored name. Null text is sent as an
        // empty string.
        if (text != attachment.name) {
            activity.facade.renameAttachment(attachment.attachmentId, attachment.name, text ?: "")
        }
    }
}
