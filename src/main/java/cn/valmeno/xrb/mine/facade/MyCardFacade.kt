/*
 * A view model that fetches a user's board cards from a BoardService on an IO thread and delivers
 * them on the Android main thread, either as flat lists or grouped into labelled sections.
 * getCardSections picks joined or owned cards, and each loader passes the fetched cards through
 * buildSections. That method splits them into due-today-or-overdue, upcoming, no-deadline and
 * completed groups, each led by a header entry. The service is looked up by the constructor token
 * on first use, and every later call reuses that instance.
 */
package cn.valmeno.xrb.mine.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.mine.model.CardSection

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Comparator

class MyCardFacade(val serviceToken: String) : BaseViewModel() {


    /**
     * Resolved only on the first read of boardService, so building the facade does not touch the
     * router.
     */
    private val boardServiceLazy = lazy { ServiceRouter.getService(serviceToken, BoardService::class.java) }

    companion object {
        // Earliest deadline first; equal deadlines put the newest card first
        object DeadlineComparator : Comparator<ComplexCardDTO> {
            override fun compare(o1: ComplexCardDTO, o2: ComplexCardDTO): Int {
                // Deadlines 100 and 200 give -1, so 100 sorts first; with equal deadlines,
                // creation times 5 and 9 give 1, so the card created at 9 comes first.
                if (o1.gmtDeadline - o2.gmtDeadline > 0) {
                    return 1
                } else if (o1.gmtDeadline - o2.gmtDeadline < 0) {
                    return -1
                } else if (o1.gmtCreate - o2.gmtCreate > 0) {
                    return -1
                } else if (o1.gmtCreate - o2.gmtCreate < 0) {
                    return 1
                }
                return 0
            }

        }

        /**
         * Newest first: creation times 9 and 5 give -1, so 9 leads; equal times give 0, and the
         * stable sortedWith keeps their input order.
         */
        object CreateTimeComparator : Comparator<ComplexCardDTO> {
            override fun compare(o1: ComplexCardDTO, o2: ComplexCardDTO): Int {
                return if (o1.gmtCreate - o2.gmtCreate > 0) {
                    -1
                } else if (o1.gmtCreate - o2.gmtCreate < 0)
                    1
                else 0
            }
        }
    }

    /**
     * Emits exactly one list and then completes. A null service result leaves it empty, and a
     * thrown exception is printed and still followed by the empty list, so subscribers get no
     * onError from here.
     */
    private fun loadOwnedCards(): Observable<List<CardSection>> {
        return Observable.create<List<CardSection>> {
            val list = ArrayList<CardSection>();
            try {
                this.boardService.getAllComplexCards()?.apply {
                    this@MyCardFacade.buildSections(this.toMutableList()).also {
                        if (!it.isNullOrEmpty()) {
                            list.addAll(it)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.onNext(list)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same flow as loadOwnedCards, but fed by the joined-card query.
     */
    private fun loadJoinedCards(): Observable<List<CardSection>> {
        return Observable.create<List<CardSection>> {
            val list = ArrayList<CardSection>()
            try {
                this.boardService.getJoinedComplexCards()?.apply {
                    this@MyCardFacade.buildSections(this.toMutableList()).also {
                        if (!it.isNullOrEmpty()) {
                            list.addAll(it)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.onNext(list)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Zero selects joined cards; any other value selects owned cards.
     */
    fun getCardSections(type: Int): Observable<List<CardSection>> {
        return if (type == 0) {
            loadJoinedCards()
        } else {
            loadOwnedCards()
        }
    }


    /**
     * Runs synchronously on the caller's thread, unlike the Observable loaders.
     */
    fun getBoard(boardId: String): BoardDTO? {
        return this.boardService.getBoard(boardId)
    }

    private fun toSequence(list: List<ComplexCardDTO>): Sequence<ComplexCardDTO> {
        // Lazy sequence; cards are ordered only when the caller collects it.
        return list.asSequence().sortedWith(DeadlineComparator)
    }

    /**
     * Consumes the passed list: each group is removed once taken, so every later filter sees only
     * the leftovers. The result has a header entry per non-empty group, followed by that group's
     * cards.
     */
    private fun buildSections(list: MutableList<ComplexCardDTO>): List<CardSection> {
        val list1 = ArrayList<CardSection>()
        var completeList = list.asSequence().filter { it.isCompleted }.toList()
        // Completed cards are taken out first so they never show up in a deadline group.
        list.removeAll(completeList)
        // Overdue cards also land here, since any positive deadline up to the end of today
        // matches.
        var actual = list.asSequence().filter { it.gmtDeadline > 0 && it.gmtDeadline <= DateUtil.getTodayEndMillis() }.toList()
        if (actual.isNotEmpty()) {
            // removeAll returns whether anything was removed; only that flag is logged.
            QtLog.logInfo("移除了今天到期的卡片：" + list.removeAll(actual))
            list1.add(CardSection(true, "今天到期", actual.size))
            list1.addAll(toSequence(actual).map { CardSection(it) }.toList())
        }

        // Strictly after the end of today, so it cannot overlap the previous group.
        actual = list.asSequence().filter { it.gmtDeadline > DateUtil.getTodayEndMillis() }.toList()
        if (actual.isNotEmpty()) {
            QtLog.logInfo("移除了接下来的卡片：" + list.removeAll(actual))
            list1.add(CardSection(true, "即将到期", actual.size))
            list1.addAll(toSequence(actual).map { CardSection(it) }.toList())
        }

        // Only cards with no positive deadline are left at this point; these are ordered newest
        // first by creation time.
        actual = list.asSequence().filter { it.gmtDeadline <= 0 }.toList()
        if (!actual.isNullOrEmpty()) {
            list1.add(CardSection(true, "未设置到期日", actual.size))
            for (item in actual.asSequence().sortedWith(CreateTimeComparator)) {
                list1.add(CardSection(item))
            }
        }

        if (completeList.isNotEmpty()) {
            // Completed cards get only a header carrying the count and the has-more flag, with no
            // per-card entries.
            list1.add(CardSection(true, "已完成", completeList.size).apply { isHasMore = true })
        }

        return list1
    }

    fun getCardStatus(): Observable<Pair<Boolean, Boolean>> {
        return boardService.observeBoardFlags()
    }

    fun getAisle(aisleId: String): AisleDTO? {
        return this.boardService.getAisle(aisleId)
    }

    /**
     * The returned LiveData stays empty until the background fetch finishes and its result is
     * posted.
     */
    fun getAttachment(cardId: String, attachmentId: String): LiveData<AttachmentDTO> {
        val attachment = MutableLiveData<AttachmentDTO>()
        launch {
            val dto = runInBackground {
                this@MyCardFacade.boardService.getAttachment(cardId, attachmentId)
            }
            attachment.postValue(dto)
        }
        return attachment
    }

    fun getComplexCards(type: Int): Observable<List<ComplexCardDTO>> {
        return Observable.create<List<ComplexCardDTO>> {
            // Type 0 selects getAllComplexCardsList, any other value getComplexCards; a null
            // result becomes an empty list. An exception here is not caught, so Observable.create
            // delivers it as onError.
            it.onNext((if (type == 0) boardService.getAllComplexCardsList() else boardService.getComplexCards())
                    ?: emptyList())
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private val boardService: BoardService
        get() = boardServiceLazy.value
}
