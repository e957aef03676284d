/*
 * Sends the cover change off the main thread, then signals observers by posting a new Any to
 * update.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 卡片封面：在后台调度器发送更新，完成后通过 update 通知。 */
internal suspend fun CardDetailFacadeV2.updateCover(
    update: MutableLiveData<Any>,
    op: String,
    coverAttachmentId: String,
) {
    withContext(Dispatchers.Default) {
        sendService.sendCardMoveFlag(op, cardId(), coverAttachmentId, false)
    }
    // Runs only after sendCardMoveFlag returns; if it throws, nothing is posted.
    update.postValue(Any())
}
