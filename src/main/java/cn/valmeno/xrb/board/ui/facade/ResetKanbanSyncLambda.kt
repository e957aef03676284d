package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData

// Clears the card sync time so the board's cards are synced again from the start.
internal suspend fun resetKanbanSyncLambda(data: MutableLiveData<Boolean>, facade: BoardDetailFacade) {
    val it = facade.withIoContext {
        facade.repository.getBoard(facade.boardId)?.let {
            // Cleared and saved before the cards are updated.
            it.gmtSyncCard = 0L
            facade.repository.saveBoard(it)
            facade.updateKanbanCards(it)
        } ?: kotlin.run {
            // No stored board, so the cards are updated from the current board instead.
            facade.updateKanbanCards(facade.currentBoard)
        }
    }
    data.postValue(it)
}
