/*
 * Download menu handler that records the attachment as pending on the activity, then asks for
 * storage write permission and saves the image to the photo album once it is granted.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class AttachmentDownloadHandler(private val activity: CardDetailActivity) : (AttachmentVO) -> Unit {
    override fun invoke(attachment: AttachmentVO) {
        activity.pendingAttachment = attachment
        activity.requestPermission(17, arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE"), AttachmentDownloadAction(activity, attachment))
    }
}
