/*
 * Feeds a board home screen from local board storage, a board service, a pay service and an HTTP
 * ticket API, each looked up through ServiceRouter with the constructor token on first use. Three
 * RxJava loaders read on the io scheduler and deliver on the main thread. loadHomeData zips their
 * single emissions, and HomeDataCombiner turns them into an ordered list of section view objects.
 * Pay status and ticket creation instead run through BaseFacade's launchUI and runInBackground
 * helpers and post their results to LiveData.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.api.TicketApi
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.ComparatorImpl
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.domain.RecentBoardAllVO
import cn.valmeno.xrb.board.ui.domain.RecentCardAllVO
import cn.valmeno.xrb.user.sdk.PayService

import im.valmeno.xrb.http.user.UserFunctionTicketQ
import im.valmeno.xrb.http.user.UserPaySyncR

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class BoardPageFacade(private val serviceToken: String) : BaseFacade() {

    /**
     * Each service is resolved lazily, so no ServiceRouter lookup happens until a method first
     * touches the property.
     */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(getServiceToken(), BoardDbOperationService::class.java)
    }

    private val boardService: BoardService by lazy {
        ServiceRouter.getService(getServiceToken(), BoardService::class.java)
    }

    val payService: PayService by lazy {
        ServiceRouter.getService(getServiceToken(), PayService::class.java)
    }

    private val webViewApi: TicketApi by lazy {
        ServiceRouter.getService(getServiceToken(), HttpService::class.java).create(TicketApi::class.java)
    }

    fun loadDeadlineCards(): Observable<List<ComplexCardDTO>> {
        return Observable.create(ObservableOnSubscribe<List<ComplexCardDTO>> {
            val cards = ArrayList<ComplexCardDTO>()
            try {
                // A null result leaves the list empty. Any exception is logged and swallowed, so
                // an empty list is still emitted.
                dbOperationService.listActiveComplexCards()?.sortedWith(ComparatorImpl())
                    ?.let { sorted -> cards.addAll(sorted) }
            } catch (e: Throwable) {
                QtLog.logWarn("get card error ,msg is ${e.localizedMessage}")
            }
            // This emits exactly once even after a failure, so the zip in loadHomeData always gets
            // an item from this source.
            it.onNext(cards)
            it.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun loadRecentBoards(): Observable<List<BoardDTO>> {
        return Observable.create(ObservableOnSubscribe<List<BoardDTO>> {
            var boards: List<BoardDTO>? = null
            try {
                boards = dbOperationService.listAllBoards()
            } catch (e: Throwable) {
                QtLog.logWarn("获取最近浏览的看板失败 ：${e.localizedMessage}")
            }
            // A null result or a failed read both become an empty list, keeping this source's
            // single emission for the zip.
            it.onNext(boards ?: emptyList<BoardDTO>())
            it.onComplete()

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getServiceToken(): String {
        return serviceToken
    }

    /**
     * 获取进行中看板数据
     */
    fun loadStartBoards(): Observable<List<BoardDTO>> {
        return Observable.create(ObservableOnSubscribe<List<BoardDTO>> {
            // Unlike the other two loaders, this one has no try/catch. An exception thrown here
            // reaches subscribers through onError, which also fails the whole zip in loadHomeData.
            dbOperationService.listBoardsByStatus(false)
                .let { boards ->
                    it.onNext(boards ?: emptyList<BoardDTO>())
                }
            it.onComplete()

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun loadHomeData(): Observable<List<Any?>> {
        //返回的数据内容包含3部分,
        //1.最近包含最近截止的卡片，
        //2.已开始的看板
        //3.最近浏览的看板
        val loadDeadlineCards = loadDeadlineCards()
        val loadStartBoardCards = loadStartBoards()
        val loadRecentBoards = loadRecentBoards()

        // zip pairs the first item from each source. Each source emits once, so the caller gets
        // one combined list and then completes.
        return Observable.zip(loadDeadlineCards, loadStartBoardCards, loadRecentBoards, HomeDataCombiner())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadBoardFlags(): Observable<Pair<Boolean, Boolean>> {
        return boardService.observeBoardFlags()
    }

    fun triggerBoardRefresh(): Observable<Boolean> {
        val result = Observable.create(ObservableOnSubscribe<Boolean> {
            // The return value is discarded. The observable emits true only once this call returns
            // without throwing.
            boardService.getRecentKanbans()
            it.onNext(true)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return result
    }


    /**
     * Sections are added in a fixed order: deadline cards, started boards, then recently viewed
     * boards, and an empty input adds nothing. For example, 0 cards, 5 started and 2 recent yields
     * two entries: a RecentBoardAllVO with hasMore and isWholeBoard true, then one with
     * isWholeBoard false.
     */
    class HomeDataCombiner : Function3<List<ComplexCardDTO>, List<BoardDTO>, List<BoardDTO>, List<Any?>> {

        override fun apply(
            recentDeadlineCards: List<ComplexCardDTO>,
            startBoards: List<BoardDTO>,
            recentPreviews: List<BoardDTO>
        ): List<Any?> {
            val newAllDatas = ArrayList<Any?>()
            //截止日期卡片VO
            if (recentDeadlineCards.isNotEmpty()) {
                val vo = RecentCardAllVO()
                vo.cardVOList = recentDeadlineCards
                newAllDatas.add(vo)
            }

            //已开始的看板VO
            if (startBoards.isNotEmpty()) {
                val vo = RecentBoardAllVO()
                // The full started list is copied, not trimmed, so the UI decides how many to
                // show; hasMore only signals the overflow.
                val boardList = ArrayList<BoardDTO>()
                boardList.addAll(startBoards)
                // With 4 started boards hasMore stays at its default, and with 5 it becomes true.
                if (startBoards.size > 4) {
                    vo.hasMore = true
                }
                vo.isWholeBoard = true
                vo.boardVOList = boardList
                newAllDatas.add(vo)
            }
            //近期浏览看板VO
            if (recentPreviews.isNotEmpty()) {
                val vo = RecentBoardAllVO()
                vo.isWholeBoard = false
                vo.boardVOList = recentPreviews
                newAllDatas.add(vo)
            }
            return newAllDatas
        }

    }

    /**
     * 查询对应的用户支付状态。
     *
     * @return Pair：(是否试用状态,当前用户购买状态)
     */
    fun checkUserPayStatus(): LiveData<Pair<Boolean, Int>> {
        // A value is posted only in the two day cases below. When the fetch fails, the status is
        // not "valid" or the day count is anything else, this LiveData never receives a value.
        val data = MutableLiveData<Pair<Boolean, Int>>()
        launchUI {
            runInBackground {
                val payExpire: UserPaySyncR? = try {
                    payService.obtainUserPayInfo()
                } catch (e: Throwable) {
                    null
                }
                payExpire?.let {
                    // The API value is multiplied by 1000 to give milliseconds. For example,
                    // 1700000000 becomes 1700000000000 before it is passed to DateUtil.
                    val expireTimeMills = it.expireTime * 1000
                    if (it.status == "valid") {
                        val days = DateUtil.getDaysBetween(expireTimeMills)
                        // A result of 0 maps to code 1 and a result of -2 maps to code 3, each
                        // paired with the trial flag from the response.
                        if (days == 0) {
                            data.postValue(Pair(it.trial, 1))
                        } else if (days == -2) {
                            data.postValue(Pair(it.trial, 3))
                        }
                    }
                }
            }
        }
        return data
    }

    fun createTicket(): DataListing<String> {
        return MutableDataListing<String>().apply {
            launchUI {
                // State moves to LOADING before the request. It then moves to LOADED with the
                // ticket posted to data, or to an error state.
                state.postValue(State.LOADING)
                runInBackground {
                    try {
                        // execute() is a blocking call, which is why it runs inside
                        // runInBackground. A null body, a missing ticket after checkError, or any
                        // thrown exception all end in State.error, so observers always leave
                        // LOADING.
                        val pageTicket = webViewApi.requestFunctionTicket(UserFunctionTicketQ(60))
                            .execute().body()
                            ?: throw APIServerException("BaseRes is null.")
                        val functionTicketR = pageTicket.checkError()
                        functionTicketR?.ticket?.let {
                            state.postValue(State.LOADED)
                            data.postValue(it)
                        } ?: throw DataException("BaseRes UserFunctionTicket data is null.")

                    } catch (e: Throwable) {
                        state.postValue(State.error(e))
                    }
                }
            }

        }
    }
}
