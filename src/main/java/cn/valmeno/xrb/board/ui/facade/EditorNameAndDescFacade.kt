/*
 * Saves text typed in an editor by sending it through the card or board socket service chosen by
 * parameters.editorType. It then records a matching statistics event and reports true to the
 * caller's listener. The work runs inside ThreadHelper.execute, and the result goes back through a
 * ThreadCallback that wraps the listener. The private send helpers all take their boardId and
 * cardId from the same parameters.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.model.other.EditorParameters
import cn.zenranix.socket.sdk.BoardSendMessageService
import cn.zenranix.socket.sdk.CardSendMessageService

// 编辑卡片描述
// 编辑卡片名称
class EditorNameAndDescFacade(val parameters: EditorParameters, private val serviceToken: String) {
    /**
     * Lazy, so the first lookup happens inside the ThreadHelper block that saveEditorContent
     * queues.
     */
    private val boardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }
    private val cardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    //将修改的板块名推送给服务端
    private fun renameBoard(content: String) {
        // A board rename sends only boardId and the text; cardId is not used.
        boardSendMessageService.sendBoardDesc(parameters.boardId, content)
    }

    //将修改的卡片名推送给服务端
    private fun updateCardName(content: String) {
        cardSendMessageService.sendCardCopy(parameters.boardId, parameters.cardId, content)
    }

    private fun updateCardDescription(content: String) {
        cardSendMessageService.sendCardCopyTo(parameters.boardId, parameters.cardId, content)
    }

    /**
     * This runs through ThreadHelper.execute. An editorType of -3 saves the card name and -1
     * renames the board. Any other value, including unexpected ones, saves the card description.
     */
    fun saveEditorContent(contentText: String, callBack: ResultListener<Boolean>) {
        // The listener is wrapped before the work is queued, and the block reports through this
        // wrapper.
        val call = ThreadCallback(callBack)
        ThreadHelper.execute{
            when (parameters.editorType) {
                -3 -> {
                    updateCardName(contentText)
                    // The statistics service is looked up from ServiceRouter on every save instead
                    // of being held in a field.
                    ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java).trackEditCardName(parameters.boardId, parameters.cardId)
                }
                -1 -> {
                    renameBoard(contentText)
                    ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java).trackRenameBoard(parameters.boardId)
                }
                else -> {
                    updateCardDescription(contentText)
                    // Only the description branch passes the edited text itself to tracking.
                    ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java).trackEditCardDescription(parameters.boardId, parameters.cardId, contentText)
                }
            }
            // Reached after whichever branch ran. No path here reports false, and a throw in a
            // send or tracking call skips this line.
            call.onResult(true)
        }
    }
}
