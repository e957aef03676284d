/*
 * Loads the cards listed for an id with flag false on the IO dispatcher and sorts them with
 * CardPositionComparator. It converts them to view objects, then posts the full list paired with
 * the facade's filtered subset.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.CardVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [BoardDetailFacade.getAisleCardsById]
 */
internal suspend fun getAisleCardsById(
    data: MutableLiveData<Pair<List<CardVO>, List<CardVO>>>,
    facade: BoardDetailFacade,
    id: String,
) {
    val cardsPair = withContext(Dispatchers.IO) {
        val cardVoList = facade.dbOperationService.listCardsByFlag(id, false)
            ?.toMutableList()
            ?.apply {
                sortWith(CardPositionComparator)
            }
            ?.map {
                it.toCardVO()
            } ?: emptyList()

        cardVoList to facade.filterCards(cardVoList)
    }

    data.postValue(cardsPair)
}
