/*
 * Serves board-list screens from services that it looks up by token in ServiceRouter when first
 * used. Local database reads run inside launch and runInBackground, and each read posts its result
 * to a new LiveData. Hiding, status and rename changes go out through the message service. Flags
 * come straight from BoardService as an Observable, and ViewModeFactory passes the token in.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.zenranix.socket.sdk.BoardSendMessageService

import io.reactivex.Observable

/**
 * 描述：看板列表facade
 */
class BoardListFacade(serviceToken: String) : BaseViewModel() {

    /**
     * All four services are lazy and share serviceToken, so building the facade does not touch
     * ServiceRouter until a method needs that service.
     */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val boardService by lazy {
        ServiceRouter.getService(serviceToken, BoardService::class.java)
    }

    private val boardApi by lazy {
        ServiceRouter.getService(
            serviceToken,
            HttpService::class.java
        ).create(KanbanApi::class.java)
    }

    private val mBoardMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }

    /**
     * create ignores modelClass and always returns a BoardListFacade, so because of erasure a
     * request for any other class only fails where the caller uses the result.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BoardListFacade(serviceToken) as T
        }
    }

    /**
     * 获取收藏看板
     */
    fun getStarBoards(): LiveData<List<BoardDTO>> {
        // Every call makes a new LiveData and starts a fresh query, so each observer should keep
        // the LiveData it got.
        val starBoardList: MutableLiveData<List<BoardDTO>> = MutableLiveData()
        launch {
            val list = runInBackground {
                // A null result from the database becomes an empty list, so observers never
                // receive null here.
                dbOperationService.listBoardsByStatus(false) ?: listOf()
            }
            starBoardList.postValue(list)
        }
        return starBoardList
    }

    /**
     * 根据看板ID找到所属看板组
     */
    fun getKanbanGroup(kanbanId: String): KanbanGroupDTO? {
        // Unlike the other reads, this queries the database on the caller's thread and returns
        // directly.
        return dbOperationService.findKanbanGroup(kanbanId)
    }

    /**
     * 隐藏看板
     */
    fun hideKanban(kanbanId: String) {
        // Hiding only sends a join flag of false; no local row is changed here.
        mBoardMessageService.sendBoardJoinFlag(kanbanId, false)
    }

    /**
     * 获取归档看板
     */
    fun getArchivedBoards(): LiveData<List<BoardDTO>> {
        val archivedBoards: MutableLiveData<List<BoardDTO>> = MutableLiveData()
        launch {
            val list = runInBackground {
                dbOperationService.listArchivedBoards(true)
            }
            // The null fallback is applied after the background step, with the same empty-list
            // result.
            archivedBoards.postValue(list ?: listOf())
        }
        return archivedBoards
    }

    /**
     * 获取看板标记
     */
    fun getBoardFlags(): Observable<Pair<Boolean, Boolean>> {
        // The caller owns the subscription and must dispose it.
        return boardService.observeBoardFlags()
    }

    /**
     * 根据看板ID获取看板信息
     */
    fun getBoardById(boardId: String): LiveData<BoardDTO> {
        val boardLiveData: MutableLiveData<BoardDTO> = MutableLiveData()
        launch {
            val board = runInBackground { dbOperationService.getBoardById(boardId) }
            // The board is posted as returned, with no fallback value.
            boardLiveData.postValue(board)
        }
        return boardLiveData
    }

    /**
     * 更新看板标签
     */
    fun updateKanbanFlag(kanbanId: String, status: Boolean) {
        mBoardMessageService.sendBoardStatus(kanbanId, status)
    }

    /**
     * 重命名看板
     */
    fun renameKanban(kanbanId: String, kanbanName: String) {
        mBoardMessageService.sendBoardYield(kanbanId, kanbanName)
    }
}
