/*
 * Menu action that shows the rename dialog from a coroutine started by the facade's launchOnMain.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class RenameAttachmentAction(private val activity: CardDetailActivity, private val attachment: AttachmentVO) :
    () -> Unit {
    override fun invoke() {
        activity.facade.launchOnMain {
            showRenameDialog(activity, attachment)
        }
    }
}
