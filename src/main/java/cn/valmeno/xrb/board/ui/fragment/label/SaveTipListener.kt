package cn.valmeno.xrb.board.ui.fragment.label

import cn.valmeno.xrb.base.service.service.SPService
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView

/**
 * 标签保存提示监听器
 *
 * SaveTipListener
 */
internal class SaveTipListener(private val spService: SPService?) : TwoBtnConfirmPopupView.CheckChangeListener {
    override fun onCheckChanged(checked: Boolean) {
        // 勾选不再提示则存入记录
        if (checked) {
            // This writes only when ticked, and unticking later does not undo it. A null service
            // stores nothing.
            spService?.sharedPreferences?.edit()?.putBoolean(
                "show_editor_label", false
            )?.apply()
        }
    }
}
