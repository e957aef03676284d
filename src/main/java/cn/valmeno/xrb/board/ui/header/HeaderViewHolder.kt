/*
 * Drives the header strip of an activity's layout. Every view is looked up once, while the holder
 * is being built, so the activity's content view holding these ids must already be set.
 * updateArchiveState switches between the board/aisle row and the archive tips row and recolors
 * the header, while the other methods only fill in texts.
 */
package cn.valmeno.xrb.board.ui.header

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.shape.ShapeLinearLayout
import cn.valmeno.xrb.board.ui.R

class HeaderViewHolder(private val activity: Activity) {

    private val headerLayout: ShapeLinearLayout = findView(R.id.ll_header)

    private val cardBelongLayout: LinearLayout = findView(R.id.ll_card_belong_to)
    private val boardNameView: TextView = findView(R.id.tv_board_name)
    private val aisleNameView: TextView = findView(R.id.tv_aisle_name)
    // archive tips
    private val archiveTipsLayout: LinearLayout = findView(R.id.ll_archive_tips)
    private val archiveIconView: ImageView = findView(R.id.iv_archive_icon)
    private val archiveTipsView: TextView = findView(R.id.tv_archive_tips)

    /**
     * Searches the whole activity window. The result takes whatever view type the caller's
     * declared type asks for.
     */
    private fun <T : View> findView(@IdRes viewId: Int): T {
        return activity.findViewById(viewId)
    }

    /**
     * In archive mode the header background becomes withAlpha(color, 0.25f), and the icon and tips
     * text take opaqueColor(color). Otherwise the background goes back to white and only
     * visibility changes, so the hidden icon and text keep their last tint.
     */
    fun updateArchiveState(isArchive: Boolean, color: Int) {
        if (isArchive) {
            cardBelongLayout.visibility = View.GONE
            archiveTipsLayout.visibility = View.VISIBLE

            headerLayout.setSolidColor(ColorUtil.withAlpha(color, 0.25f))
            headerLayout.refresh()
            archiveIconView.setColorFilter(ColorUtil.opaqueColor(color))
            archiveTipsView.setTextColor(ColorUtil.opaqueColor(color))
        } else {
            cardBelongLayout.visibility = View.VISIBLE
            archiveTipsLayout.visibility = View.GONE
            // 初始化成默认颜色
            headerLayout.setSolidColor(Color.WHITE)
            headerLayout.refresh()
        }
    }

    fun showBoardAndAisle(boardName: String, aisleName: String) {
        // The arrow is looked up on every call instead of being held in a field, and this class
        // only ever makes it visible.
        findView<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
        boardNameView.text = boardName
        aisleNameView.text = aisleName
    }

    fun setArchiveTips(tips: CharSequence) {
        archiveTipsView.text = tips
    }

    fun getBoardNameView(): TextView {
        return boardNameView
    }

}
