/*
 * Loads a board by id, trying the database before the server, sets its star flag from the
 * database, and posts it.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.BoardDTO

internal suspend fun getBoardByIdLambda(
    data: MutableLiveData<BoardDTO?>,
    facade: BoardGroupFacade,
    boardId: String,
) {
    val boardDTO =
        facade.runInBackground { facade.loadBoardFromDb(boardId) ?: facade.loadBoardFromServer(boardId) }
    boardDTO?.let { board ->
        board.star = board.id?.let { id ->
            facade.accessBoardDbService().isStarred(id)
        } ?: false
    }
    data.postValue(boardDTO)
}
