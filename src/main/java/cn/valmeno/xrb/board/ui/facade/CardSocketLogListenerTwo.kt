/*
 * Socket event callback that logs the first argument as an error when subscribing to card
 * activity.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.utils.QtLog

import cn.zenranix.socket.sdk.EventCallback

internal object CardSocketLogListenerTwo : EventCallback {
    override fun call(vararg args: Any?) {
        QtLog.logError("订阅卡片动态：" + args[0])
    }
}
