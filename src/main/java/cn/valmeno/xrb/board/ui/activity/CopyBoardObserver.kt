/*
 * Reacts to a copied board by showing a success toast and opening another board detail screen for
 * the copy, passing its id and theme color as intent extras.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Intent
import androidx.lifecycle.Observer
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R

/**
 * 复制看板监听哦代理类
 */
internal class CopyBoardObserver(
        private val activity: BoardDetailActivityK
) : Observer<BoardDTO?> {
    override fun onChanged(dto: BoardDTO?) {
        // A null value carries no copy, so nothing is shown or launched.
        dto ?: return
        activity.facadeOf.launchUI {
            ToastHelper.showSuccess(activity, activity.getString(R.string.board_create_page_copy_success))
            // 通过Intent启动新的实例
            Intent(activity, BoardDetailActivityK::class.java)
                    .apply {
                        putExtra(ThemeColors.ExtraKeys.boardId, dto.id)
                        putExtra(ThemeColors.ExtraKeys.boardThemeColor, dto.themeColor)
                        activity.startActivity(this)
                    }
        }
    }
}
