package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData

// Clears the card sync time so the board's cards are synced again from the start.
internal suspend fun resetKanbanSyncLambda(data: MutableLiveData<Boolean>, facade: BoardDetailFacade) {
    val it = facade.runInBackground {
        facade.dbOperationService.getBoardById(facade.boardId)?.let {
            // Cleared and saved before the cards are updated.
            it.gmtSyncCard = 0L
            facade.dbOperationService.saveBoard(it)
            facade.resolveOwnership(it).first
        } ?: kotlin.run {
            // No stored board, so the cards are updated from the current board instead.
            facade.resolveOwnership(facade.boardDto!!).first
        }
    }
    data.postValue(it)
}
