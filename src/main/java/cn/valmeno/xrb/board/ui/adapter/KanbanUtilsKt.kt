/*
 * Helpers shared by the board adapters. One turns relation request error codes into user-facing
 * text; the other runs a blocking task on a named thread and hands the result to a listener.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import im.valmeno.xrb.ErrorCode
import java.util.concurrent.Callable

/**
 * 获取请求卡片，看板错误结果对应的文案
 */
fun getRelationErrorMessage(code: Int, relationType: String): String? {
    return when {
        code == ErrorCode.CARD_NOT_EXIST.code -> "此卡片已被删除"
        code == ErrorCode.KANBAN_NOT_EXIST.code -> "此看板已被删除"
        code == ErrorCode.USER_ARE_NOT_IN_KANBAN.code || code == ErrorCode.INVITE_KANBAN_DISABLE_SHARE.code -> {
            // Only the exact string kanban picks the board wording. For example, relationType card
            // with USER_ARE_NOT_IN_KANBAN gets the card's-board text.
            if (relationType == "kanban") "你未加入此看板，无权限查看" else "你未加入卡片所属看板，无权限查看"
        }
        else -> null
    }

}

fun <T> runAsync(
    threadName: String,
    runnable: Callable<T>, callBack: ResultListener<T>
) {
    val callback = ThreadCallback(callBack)
    ThreadHelper.executeOnNamedThread(threadName) {
        // If call throws, onResult is never reached and the listener receives nothing.
        val result = runnable.call()
        callback.onResult(result)
    }
}
