/*
 * Loads a new aisle's cards on the IO dispatcher and posts the aisle with its insert index. Cards
 * fetched with flag false are converted and appended. While filtering is on, the filtered subset
 * is appended too and the aisle switches to filter mode.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardVO
import cn.valmeno.xrb.board.ui.helper.PositionIndexHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun BoardDetailFacade.createAisleLambda(
    data: MutableLiveData<Pair<Int, AisleVO>>,
    aisles: List<AisleVO>,
    aisle: AisleVO
) {
    withContext(Dispatchers.IO) {
        val index = PositionIndexHelper.findAisleInsertIndex(aisles, aisle.position)
        // A null result from the database leaves the aisle with no cards, through orEmpty.
        val cards = dbOperationService.listCardsByFlag(aisle.id, false)
            ?.map(CardDTO::toCardVO).orEmpty()
        aisle.cardVOList.addAll(cards)
        if (isFiltering) {
            aisle.filterCardVOList.addAll(filterCards(cards))
            aisle.filterMode = true
        }
        index to aisle
    }.let {
        data.postValue(it)
    }
}
