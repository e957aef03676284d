/*
 * Coroutine body for launchUI that runs block in the receiver scope, adding no context or
 * handling.
 */
package cn.valmeno.xrb.board.ui.facade

import kotlinx.coroutines.CoroutineScope

/**
 * [CardDetailFacadeV2.launchUI] 启动的协程体，直接执行传入的 block
 */
internal suspend fun CoroutineScope.runLaunchUiBlock(
    block: suspend CoroutineScope.() -> Unit
) {
    block()
}
