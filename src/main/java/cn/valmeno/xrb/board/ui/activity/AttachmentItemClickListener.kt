/*
 * Routes taps on an attachment row's child views to retry, delete or the attachment menu. Every
 * branch reads the item from the activity's file adapter, not from the adapter argument.
 */
package cn.valmeno.xrb.board.ui.activity

import android.view.View
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.helper.showAttachmentMenu
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

internal class AttachmentItemClickListener(private val activity: CardDetailActivity) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = activity.fileAdapter.getItem(position)
        when (view.id) {
            // Status is reset to 0 and the row redrawn before the upload is retried.
            R.id.tv_reupload -> {
                item.status = 0
                activity.fileAdapter.notifyItemChanged(position)
                activity.facade.retryUpload(item)
            }
            // The attachment is deleted first and the row dropped second. The item was read before
            // removeAt, so the shift in positions does not affect it.
            R.id.progressBarView -> {
                activity.facade.deleteAttachment(item)
                activity.fileAdapter.removeAt(position)
            }
            // The menu gets the card's cover id, or an empty string when no card is loaded,
            // whether the URL is already downloaded, and one handler for each menu action.
            R.id.iv_file_more -> showAttachmentMenu(activity,
                activity.facade.role(),
                item,
                activity.facade.currentCard()?.coverId ?: "",
                activity.facade.isDownloaded(item.url),
                AttachmentRemoveHandler(activity),
                AttachmentDownloadHandler(activity),
                CoverHandler(activity),
                AttachmentOpenHandler(activity),
                AttachmentSaveHandler(activity),
                RenameAttachmentAction(activity, item),
                PermanentDeleteAction(activity, item))
        }
    }
}
