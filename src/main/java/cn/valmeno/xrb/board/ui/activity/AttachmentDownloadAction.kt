/*
 * Permission callback that saves an attachment image to the photo album.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import im.valmeno.permission.Action

internal class AttachmentDownloadAction(private val activity: CardDetailActivity, private val attachment: AttachmentVO) :
    Action {
    override fun onAction(list: MutableList<String?>?) {
        val name: String = attachment.name
        val path: String? = attachment.path
        // Uses the local path when one is set, otherwise the remote URL.
        activity.saveImageToPhoto(path ?: attachment.url, name)
    }
}
