/*
 * Reacts to the loading state of an interconnect request by dismissing the activity's loading
 * dialog when it has loaded or failed. On failure, it maps the message to an error code and uses
 * that code to choose a warning toast.
 */
package cn.valmeno.xrb.board.ui.activity

import androidx.lifecycle.Observer

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper

import im.valmeno.xrb.ErrorCode

/**互联状态观察
 *
 */
internal class InterconnectStateObserver(private val activity: CardDetailActivity) : Observer<State> {
    override fun onChanged(state: State) {
        if (state.isLoaded) {
            activity.loadingDialog?.dismiss()
        } else if (state.isError) {
            activity.loadingDialog?.dismiss()
            // A failure with a null message closes the dialog without showing any toast.
            state.msg?.also {
                val errorCodeService = ServiceRouter.getService(
                    ErrorCodeService::class.java
                )
                val errorCode = errorCodeService.getErrorCode(it)
                // Only the relation-limit code gets its own warning; every other code falls back
                // to the generic retry message.
                if (errorCode == ErrorCode.CARD_RELATION_NUMBER_OVER_LIMIT.code) {
                    ToastHelper.showWarning(
                        activity,
                        "关联数量超出上限，单个卡片最多支持30个关联"
                    )
                } else {
                    ToastHelper.showWarning(activity, "互联失败，请重试")
                }
            }
        }
    }
}
