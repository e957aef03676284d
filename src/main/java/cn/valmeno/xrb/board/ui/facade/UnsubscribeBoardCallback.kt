/*
 * Logs the first argument of each board unsubscription event at error level.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.zenranix.socket.sdk.EventCallback

object UnsubscribeBoardCallback : EventCallback {
    override fun call(os: Array<out Any>) {
        QtLog.logError("取消订阅看板消息：${os[0]}")
    }
}
