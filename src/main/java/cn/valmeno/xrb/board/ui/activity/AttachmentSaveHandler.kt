/*
 * Save menu handler that records the attachment as pending, then either opens the file or
 * downloads it once storage permission is granted.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class AttachmentSaveHandler(private val activity: CardDetailActivity) : (Boolean, AttachmentVO) -> Unit {
    override fun invoke(invoke: Boolean, attachment: AttachmentVO) {
        val isOutDown = invoke
        activity.pendingAttachment = attachment
        // True opens the URL through the facade. False requests write permission and downloads
        // when it is granted.
        if (isOutDown) {
            activity.facade.openFile(activity, attachment.url)
        } else {
            activity.requestPermission(8, arrayOf(
                    "android.permission.WRITE_EXTERNAL_STORAGE"), SaveAttachmentAction(activity, attachment))
        }
    }
}
