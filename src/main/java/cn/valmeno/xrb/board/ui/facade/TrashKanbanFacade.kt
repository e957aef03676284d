/*
 * Loads the boards in the recycle bin from the server into a MutableDataListing, and sends socket
 * messages to restore a board or delete it permanently. syncTrashKanban reports progress through
 * the listing's state before it hands over data, while the two board actions return nothing. Both
 * dependencies are resolved lazily from ServiceRouter with serviceToken.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.service.api.KanbanSyncApi
import cn.valmeno.xrb.board.service.model.toBoardDTO
import cn.zenranix.socket.sdk.BoardSendMessageService

/**
 * 回收站看板数据
 */
class TrashKanbanFacade(val serviceToken: String) : BaseViewModel() {
    private val mBoardSyncApi: KanbanSyncApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
            .create(KanbanSyncApi::class.java)
    }

    private val mBoardMessageService: BoardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }


    /**
     * Ignores modelClass and always builds a TrashKanbanFacade, so the unchecked cast holds only
     * when that class is requested.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TrashKanbanFacade(serviceToken) as T
        }
    }

    fun syncTrashKanban(): DataListing<List<BoardDTO>> {
        return MutableDataListing<List<BoardDTO>>().also { mutableDataListing ->
            launch {
                // LOADING is posted before the background request, so observers see progress even
                // if the request fails at once.
                mutableDataListing.state.postValue(State.LOADING)
                runInBackground {
                    runCatching {
                        // The request runs synchronously on the background thread; a null body or
                        // a null checkError result becomes a DataException, which ends up in
                        // onFailure.
                        mBoardSyncApi.listRecycleBin(0L)
                            .execute()
                            .body()
                            ?.let { baseRes ->
                                baseRes.checkError()
                                    ?: throw DataException("Data is null.")
                            }
                            ?: throw DataException("Response Body is null.")
                    }.onSuccess { response ->
                        val boardDTOList = response.resultList.map {
                            // isStar is forced to false on every mapped board.
                            it.kanban.toBoardDTO().apply {
                                isStar = false
                            }
                        }
                        mutableDataListing.state.postValue(State.LOADED)
                        mutableDataListing.data.postValue(boardDTOList)
                    }.onFailure {
                        // Any failure, whether one of the DataExceptions above or an error thrown
                        // by execute, becomes an error state, and no data is posted.
                        mutableDataListing.state.postValue(State.error(it))
                    }
                }
            }
        }
    }

    /**
     * 恢复看板
     */
    fun restoreBoard(boardDTO: BoardDTO) {
        // Both id and name must be non-null, or this throws NullPointerException before anything
        // is sent.
        mBoardMessageService.sendBoardInfo(boardDTO.id!!, boardDTO.name!!)
    }

    /**
     * 彻底删除看板
     */
    fun deleteBoardPermanently(boardDTO: BoardDTO) {
        // Has the same non-null rule as restoreBoard; the permanent delete is sent as a leave
        // message for the board.
        mBoardMessageService.sendBoardLeave(boardDTO.id!!, boardDTO.name!!)
    }
}
