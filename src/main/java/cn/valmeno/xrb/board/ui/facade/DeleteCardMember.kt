/*
 * Removes a member id from the cards of each aisle whose itemType is not 2, working on the IO
 * dispatcher. It then posts true to data if any card lost the member, otherwise false.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.AisleVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 清空卡片的指定成员
 */
internal suspend fun deleteCardMember(
    data: MutableLiveData<Boolean>,
    facade: BoardDetailFacade,
    list: List<AisleVO>, memberId: String,
) {
    var modify = false
    withContext(Dispatchers.IO) {
        list.forEach({ aisle ->
            if (aisle.itemType != 2) {
                aisle.cardVOList?.takeIf { it.isNotEmpty() }?.forEach { cardDO ->
                    if (cardDO.memberAIds.contains(memberId)) {
                        // Mutates the card's own list in place, so anyone holding these cards sees
                        // the removal.
                        cardDO.memberAIds.remove(memberId)
                        modify = true
                    }
                }
            }
        })
    }
    data.postValue(modify)
}
