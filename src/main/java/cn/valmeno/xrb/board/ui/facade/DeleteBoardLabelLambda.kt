/*
 * Removes a deleted label's id from the cards of every aisle not of item type 2, and posts whether
 * any card changed.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.ui.domain.AisleVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun deleteBoardLabelLambda(
    data: MutableLiveData<Boolean>,
    aisles: List<AisleVO>,
    label: BoardLabelDTO
) {
    // Set inside the IO block and posted only after withContext returns, so it covers every aisle.
    var changed = false
    withContext(Dispatchers.IO) {
        aisles.forEach {
            // aisles of item type 2 hold no cards to clean up
            if (it.itemType != 2) {
                it.cardVOList.forEach { card ->
                    card.labelIds?.let { list ->
                        if (list.contains(label.labelId)) {
                            list.remove(label.labelId)
                            changed = true
                        }
                    }
                }
            }
        }
    }
    data.postValue(changed)
}
