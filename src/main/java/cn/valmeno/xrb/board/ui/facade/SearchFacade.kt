/*
 * Searches the local board database by keyword and combines the results. Boards and complex cards
 * that match are each loaded on the io scheduler, then zipped into one SearchDetailVO that is
 * delivered on the Android main thread. Loading cards also starts a server card search in the
 * background, and its paging cursor is kept in lastCardId. Services are looked up lazily through
 * ServiceRouter with the constructor's token.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.domain.SearchDetailVO
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class SearchFacade(val serviceToken: String) : BaseViewModel() {

    /**
     * Looked up on first use, not when the facade is constructed.
     */
    private val dbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    private val boardApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
            .create(KanbanApi::class.java)
    }

    private val mThreadPool by lazy { Executors.newFixedThreadPool(10) }
    /**
     * Paging cursor for the server search. It starts empty and changes only when the server
     * reports more results, so the next search of any keyword sends it.
     */
    var lastCardId = ""

    fun search(keyWord: String): Observable<SearchDetailVO> {
        // zip emits once, after both sources have emitted their single list. If either source
        // errors, the combined observable errors too.
        return Observable.zip(loadBoards(keyWord), loadLocalCards(keyWord), object :
            BiFunction<List<BoardDTO>, List<ComplexCardDTO>, SearchDetailVO> {
            override fun apply(
                boards: List<BoardDTO>,
                cards: List<ComplexCardDTO>
            ): SearchDetailVO {
                return SearchDetailVO().apply {
                    boardDTOList = boards
                    cardDTOList = cards
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 加载看板信息
     */
    private fun loadBoards(keyWord: String): Observable<List<BoardDTO>> {
        // Runs when subscribed. A null query result becomes an empty list, so zip still receives a
        // value.
        return Observable.create(ObservableOnSubscribe<List<BoardDTO>> { emitter ->
            emitter.onNext(dbOperationService.listBoardsOfKanbanGroup(keyWord) ?: emptyList())
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
    }

    /**
     * 加载本地卡片信息
     */
    private fun loadLocalCards(keyWord: String): Observable<List<ComplexCardDTO>> {
        // Runs synchronously on the thread that calls search(), not on the io scheduler.
        val idList = dbOperationService.listBoardIds()
        // With no stored board ids, neither the card query nor the server sync happens.
        if (idList.isNullOrEmpty()) {
            return Observable.just(emptyList())
        }
        // Sync cards from the server in the background
        GlobalScope.launch {
            syncSearchCardV2s(keyWord)
        }

        // This query runs on the io scheduler, whichever thread subscribes to search().
        return Observable.create(ObservableOnSubscribe<List<ComplexCardDTO>> { emitter ->
            var result: MutableList<ComplexCardDTO> = mutableListOf<ComplexCardDTO>()
            result.addAll(dbOperationService.listComplexCards(keyWord) ?: emptyList())
            emitter.onNext(result)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
    }

    private fun syncSearchCardV2s(
        keyword: String
    ) {
        try {
            val response =
                boardApi.searchCards(keyword, 200, lastCardId).execute()
            val baseRes = response.body()
            baseRes?.let {
                // Code 0 counts as success. Any other code is thrown and then caught below, where
                // it is only logged.
                if (baseRes.code == 0) {
                    baseRes.data?.let { cardData ->
                        if (cardData.hasMore) {
                            // For example, if hasMore is set and the list ends with card "c9", the
                            // next request passes "c9".
                            lastCardId =
                                cardData.resultList.last().id
                        }
                        QtLog.logError("search card :" + cardData)
                    } ?: run {
                        QtLog.logError("When the server gets the card information, Data is null.")
                    }
                } else {
                    throw APIServerException(baseRes)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            QtLog.logError("syncSearchCardV2s---->" + e.localizedMessage)
        }
    }

    /**
     * Returns whatever MemberRoleResolver produces for the stored board with this token.
     */
    fun resolveBoardName(boardId: String): String {
        val board = dbOperationService.getBoardById(boardId)
        return MemberRoleResolver.resolveMemberRole(board, serviceToken)
    }

    fun getAttachment(cardId: String, attachmentId: String): LiveData<AttachmentDTO> {
        val data = MutableLiveData<AttachmentDTO>()
        // The LiveData is returned at once, still empty. The attachment arrives later through
        // postValue, which may be called off the main thread.
        launch {
            val attachmentDTO = runInBackground {
                dbOperationService.getAttachment(cardId, attachmentId)
            }
            data.postValue(attachmentDTO)
        }
        return data
    }

}
