/*
 * Called when the delay timer fires; opens the activity's permission settings dialog for the
 * denied action's type.
 */
package cn.valmeno.xrb.board.ui.activity

import io.reactivex.functions.Consumer

/**
 * 延迟结束后的回调
 * @property action PermissionDeniedAction
 */
internal class DelayedConsumer(private val action: PermissionDeniedAction) : Consumer<Long> {
    override fun accept(t: Long?) {
        action.activity.showPermissionSettingDialog(action.type)
    }
}
