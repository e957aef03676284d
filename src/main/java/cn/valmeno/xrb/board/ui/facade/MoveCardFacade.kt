/*
 * A view model for moving a card: it loads a card from the local database, lets the screen pick a
 * target aisle and a top or end position, then sends an aisle-position update message and records
 * a card action in statistics. The three services are looked up through ServiceRouter with
 * serviceToken on first use. Calls have an order: setCardId comes before getCardInfo, and
 * getCardInfo must finish before obtainAislesByBoardId or move run, because both read
 * tempPositionUpdateMO, which only getCardInfo sets. Results reach the screen through LiveData
 * posted from background work.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.domain.CopyItemVO
import cn.zenranix.socket.sdk.MessageConverterService

import im.valmeno.xrb.msg.kanbanService
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO

class MoveCardFacade(val serviceToken: String) : BaseViewModel() {

    /**
     * Lazy delegation means nothing is looked up while the view model is built, only when a
     * service is first used.
     */
    private val statisticsService: BoardStatisticsService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardStatisticsService::class.java
        )
    }
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardDbOperationService::class.java
        )
    }
    private val converterService: MessageConverterService by lazy {
        ServiceRouter.getService(
            serviceToken,
            MessageConverterService::class.java
        )
    }

    /**
     * 卡片id
     */
    private lateinit var cardId: String

    /**
     * 当前进行操作的卡片对象
     */
    private lateinit var currentCardInfo: ComplexCardDTO

    /**
     * 移动卡片的位置，默认是最后一个位置
     */
    private var positionType: PositionType = PositionType.END_OF_LIST

    /**
     * 选中的列表
     */
    private var selectedItem: CopyItemVO? = null
    /**
     * Message template that move copies and changes; it is set only at the end of a successful
     * getCardInfo.
     */
    private lateinit var tempPositionUpdateMO: KBCardAislePositionUpdateMO

    /**
     * Reading cardId inside the try means an unset cardId is also caught and posted as an error
     * state.
     */
    fun getCardInfo() = MutableDataListing<ComplexCardDTO>().apply {
        launch {
            runInBackground {
                // A null card is turned into an exception, so a missing card and a database
                // failure share one error path.
                val cardInfo = try {
                    dbOperationService.getComplexCard(cardId)
                        ?: throw APIServerException(
                            17,
                            "本地卡片信息为空"
                        )
                } catch (e: Throwable) {
                    state.postValue(State.error(e))
                    return@runInBackground
                }
                setCurrentCardInfo(cardInfo)
                // The card's current aisle becomes the default selection shown to the user.
                setSelectedItem(
                    CopyItemVO(
                        cardInfo.aisleId!!,
                        cardInfo.aisleName!!
                    )
                )
                // The template starts with position 0 and the same aisle as both source and
                // target; move replaces the target aisle id, position and target name.
                tempPositionUpdateMO = KBCardAislePositionUpdateMO(
                    kanbanId = cardInfo.boardId!!,
                    aisleId = cardInfo.aisleId!!,
                    id = cardInfo.id!!,
                    position = 0,
                    name = cardInfo.name!!,
                    aisleToName = cardInfo.aisleName!!,
                    aisleFromName = cardInfo.aisleName!!,
                    moveType = "nothandmove"
                )
                // Data is posted last, so observers run after the selection and template are in
                // place.
                data.postValue(cardInfo)
            }
        }
    }

    fun getCurrentCardInfo(): ComplexCardDTO {
        return currentCardInfo
    }

    fun getPositionType(): PositionType {
        return positionType
    }

    fun getSelectedItemId(): String? {
        return selectedItem?.id
    }

    fun getSelectedItemLeftText(): String? {
        return selectedItem?.leftText
    }

    /**
     * Each aisle is flagged as selected when it matches the template's aisle, which is the card's
     * aisle as loaded. If the database returns null, null is posted.
     */
    fun obtainAislesByBoardId(kanbanId: String): LiveData<List<CopyItemVO>> {
        return MutableLiveData<List<CopyItemVO>>().also {
            launch {
                it.postValue(
                    runInBackground {
                        dbOperationService.listAislesByFlag(kanbanId, false)
                            ?.map { it ->
                                CopyItemVO(
                                    it.id!!,
                                    it.name!!
                                ).also {
                                    it.selected = tempPositionUpdateMO.aisleId == it.id
                                }
                            }
                    }
                )
            }
        }
    }

    fun setCardId(cardId: String) {
        this.cardId = cardId
    }

    fun setCurrentCardInfo(currentCardInfo: ComplexCardDTO) {
        this.currentCardInfo = currentCardInfo
    }

    fun setPositionType(positionType: PositionType) {
        this.positionType = positionType
    }

    fun setSelectedItem(itemVO: CopyItemVO) {
        this.selectedItem = itemVO
    }

    /**
     * LOADED and data true are posted only when both the send and the statistics call succeed. Any
     * throwable becomes an error state.
     */
    fun move(aisleId: String, aisleName: String): DataListing<Any> = MutableDataListing<Any>().apply {
        launch {
            state.postValue(State.LOADING)
            runInBackground {
                try {
                    // The position type comes from the field set through setPositionType, not from
                    // a parameter.
                    val position = calculatePosition(aisleId, positionType)
                    // The copy keeps the board, card id, card name, source aisle name and move
                    // type from the template.
                    val mo = tempPositionUpdateMO.copy(
                        aisleId = aisleId,
                        position = position,
                        aisleToName = aisleName
                    )
                    converterService.convertBody(
                        CMD_KB_CARD_AISLE_POSITION_UPDATE,
                        kanbanService(mo.kanbanId),
                        mo
                    )
                    statisticsService.cardAction(mo.kanbanId, mo.id)
                } catch (e: Throwable) {
                    state.postValue(State.error(e))
                    return@runInBackground
                }
                state.postValue(State.LOADED)
                data.postValue(true)
            }
        }
    }

    // Positions are spaced 1 shl 20 apart; an empty aisle starts at the first step.
    private fun calculatePosition(aisleId: String, positionType: PositionType): Long {
        // This default also stands when listCards returns null.
        var position = 1048576L
        dbOperationService.listCards(aisleId)?.let {
            if (it.isEmpty()) {
                position = 1048576L
            } else if (positionType == PositionType.TOP_OF_LIST) {
                // For example, a first card at 1048576 gives 524288, which is below the first
                // card's position.
                position = it.first().position / 2
            } else {
                // For example, a last card at 3145728 gives 4194304. The last element is used as
                // listCards returns it.
                position = it.last().position + 1048576L
            }
        }
        return position
    }

    /**
     * The factory ignores modelClass and always builds a MoveCardFacade with its token. This is
     * why the cast is unchecked.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MoveCardFacade(serviceToken) as T
        }
    }
}
