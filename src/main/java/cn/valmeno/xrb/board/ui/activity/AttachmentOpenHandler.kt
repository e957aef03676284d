/*
 * Opens an attachment either in a system viewer or in the in-app preview, depending on the boolean
 * argument.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Intent
import android.net.Uri
import cn.valmeno.xrb.board.ui.domain.AttachmentVO

internal class AttachmentOpenHandler(private val activity: CardDetailActivity) : (Boolean, AttachmentVO) -> Unit {
    override fun invoke(invoke: Boolean, attachment: AttachmentVO) {
        val isOutDown = invoke
        // True hands the URL to any app that handles ACTION_VIEW with a wildcard MIME type, in a
        // new task with read access to the URI.
        if (isOutDown) {
            val intent = Intent()
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse(attachment.url)
            intent.setDataAndType(uri, "*/*")
            activity.startActivity(intent)
        } else {
            // False opens the in-app preview, keyed by card id and attachment id.
            AttachmentPreviewActivity.launch(activity,
                activity.facade.cardId(),
                attachment.attachmentId,
                attachment.name)
        }
    }
}
