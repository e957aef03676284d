/*
 * Builds and shows a bottom input popup for renaming an attachment, prefilled with its name minus
 * the file suffix.
 */
package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.base.service.utils.removeFileSuffix
import cn.valmeno.xrb.board.ui.widget.bottom.InputEditTextBottomView
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.delay

internal suspend fun showRenameDialog(activity: CardDetailActivity, attachment: AttachmentVO) {
    // Suspends for 150 ms before the view is built.
    delay(150)
    val mContentView = InputEditTextBottomView(activity)
    mContentView.setThemeColor(activity.facade.getThemeColor())
    mContentView.setInputType(-3)
    mContentView.setDefaultText(attachment.name.removeFileSuffix())
    mContentView.setOnConfirmListener(RenameListener(activity, attachment))
    // The builder asks for the soft keyboard to open automatically, and asCustom applies that
    // setup to the view before show is called.
    val builder = XPopup.Builder(activity)
    builder.autoOpenSoftInput(true)
    builder.asCustom(mContentView)
    mContentView.show()
}
