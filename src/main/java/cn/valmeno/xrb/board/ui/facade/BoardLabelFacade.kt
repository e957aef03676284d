/*
 * Supplies a label screen with a board's labels and sends label changes for one card, running each
 * database or service call on Schedulers.io() and delivering results on the Android main thread.
 * loadLabels reads the board's labels, sorts them with LabelColorComparator and, when bindCard is
 * true, loads the card into card and marks the labels it carries as checked.
 * buildEditorParameters, attachLabel and detachLabel read that cached card, so loadLabels must
 * have run with bindCard true and cardId set before they are used. filterLabels narrows an already
 * loaded list through LabelKeywordSource.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.other.LabelEditorParameters
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.zenranix.socket.sdk.CardSendMessageService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BoardLabelFacade constructor(val serviceToken: String, val boardId: String, var themeColor: Int) : BaseFacade() {
    /**
     * Looked up through ServiceRouter with serviceToken on first access, not at construction; in
     * the methods shown, that first access happens inside a subscription on the IO scheduler.
     */
    private val dbServiceLazy: Lazy<BoardDbOperationService> = lazy { ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java) }
    private val cardMessageServiceLazy = lazy { ServiceRouter.getService(serviceToken, CardSendMessageService::class.java) }
    private val dbOperationService: BoardDbOperationService by dbServiceLazy
    private val cardMessageService: CardSendMessageService by cardMessageServiceLazy
    var cardId: String? = null
    var bindCard = false
    /**
     * Set only by loadLabels when bindCard is true; while it is null, attachLabel and detachLabel
     * end their streams with an error at card!!.
     */
    private var card: CardDTO? = null


    fun loadLabels(): Observable<List<BoardLabelDTO>> {
        return Observable.create(object : ObservableOnSubscribe<List<BoardLabelDTO>> {
            override fun subscribe(emitter: ObservableEmitter<List<BoardLabelDTO>>) {
                // A null result from the service is treated as empty: sorting and checking are
                // skipped and an empty ArrayList is emitted.
                val list = dbOperationService.listLabelsOfBoard(boardId)?.toMutableList()
                if (list != null) {
                    // Each label's color is looked up in the listBoardVersions() values, and the
                    // label is ordered by where it appears there.
                    list.sortWith(LabelColorComparator(dbOperationService.listBoardVersions().toMutableList()))
                }
                if (bindCard) {
                    // If bindCard is set while cardId is null, cardId!! throws and the stream ends
                    // with onError instead of emitting a list.
                    card = dbOperationService.getCard(cardId!!)
                    val labelIds = card?.labelIds
                    // When the card has no label ids, isChecked is not reset and keeps whatever
                    // value each DTO already held.
                    if (labelIds != null && labelIds.isNotEmpty() && list != null) {
                        list.forEach { label ->
                            label.isChecked = labelIds.indexOf(label.labelId) != -1
                        }
                    }
                }
                emitter.onNext(list ?: ArrayList())
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 编辑标签参数
     * */
    fun buildEditorParameters(isNewLabelDisabled: Boolean): LabelEditorParameters {
        val parameters = LabelEditorParameters()
        parameters.boardId = boardId
        parameters.boardThemeColor = themeColor
        parameters.isAddNewLabel = !isNewLabelDisabled
        if (bindCard) {
            // card?.id stays null until loadLabels has loaded the card.
            parameters.cardId = card?.id
        }
        return parameters
    }

    fun detachLabel(boardLabel: BoardLabelDTO): Observable<Boolean> {
        return Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                // The stream fails without sending if cardId, card, the card's name or the label's
                // name is null; otherwise it emits true once the call returns.
                cardMessageService.sendCardEditAt(boardId, cardId!!, card!!.name!!, boardLabel.labelId, boardLabel.name!!)
                emitter.onNext(true)
                emitter.onComplete()
            }

        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun attachLabel(boardLabel: BoardLabelDTO): Observable<Boolean> {
        return Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                // The same non-null requirements as detachLabel apply, but the call goes through
                // sendCardText.
                cardMessageService.sendCardText(boardId, cardId!!, card!!.name!!, boardLabel.labelId, boardLabel.name!!)
                emitter.onNext(true)
                emitter.onComplete()
            }

        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun filterLabels(keyWord: String, source: List<BoardLabelDTO>): Observable<List<BoardLabelDTO>> {
        // Only the given list is searched and the database is not read again; matching is a
        // case-sensitive substring test.
        return Observable.create(LabelKeywordSource(source, keyWord))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {

    }
}
