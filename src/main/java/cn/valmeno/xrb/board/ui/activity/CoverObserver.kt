/*
 * Observer that ignores the emitted value and shows a success toast saying the cover was removed
 * or set.
 */
package cn.valmeno.xrb.board.ui.activity

import androidx.lifecycle.Observer
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper

internal class CoverObserver(
    private val activity: CardDetailActivity,
    private val remove: Boolean,
    private val attachmentId: String
) : Observer<Any> {
    override fun onChanged(o: Any?) {
        // An empty cover id means the cover was removed
        val id: String? = if (remove) "" else attachmentId
        // When remove is false but attachmentId is empty, the "removed" message is still shown.
        ToastHelper.showSuccess(
            activity,
            if (id != null && id.isEmpty()) "已移除封面" else "已设为封面")
    }
}
