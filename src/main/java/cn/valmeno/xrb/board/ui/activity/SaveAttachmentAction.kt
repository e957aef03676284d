/*
 * Permission callback that downloads the attachment by its name and URL once storage write access
 * is granted.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import im.valmeno.permission.Action

internal class SaveAttachmentAction(private val activity: CardDetailActivity, private val attachment: AttachmentVO) :
    Action {
    override fun onAction(list: MutableList<String?>?) {
        activity.downloadFile(attachment.name, attachment.url)
    }
}
