/*
 * Builds the deadline filter options in the background and marks the one whose type matches the
 * current filter condition as selected. It then posts a pair of the selected type (or null) and a
 * root node holding all five option nodes.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.node.CardDeadLineType
import cn.valmeno.xrb.board.ui.domain.node.ItemCardDeadLineTypeNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode

suspend fun BoardDetailFacade.postCardDeadLineTypes(data: MutableLiveData<Pair<CardDeadLineType?, RootNode>>) {
    val deadLineNodes = runInBackground {
        listOf(
            CardDeadLineType.CARD_DEADLINE_EXPIRED,
            CardDeadLineType.CARD_DEADLINE_DUE_TODAY,
            CardDeadLineType.CARD_DEADLINE_DUE_THIS_WEEK,
            CardDeadLineType.CARD_DEADLINE_DUE_NEXT_WEEK,
            CardDeadLineType.CARD_DEADLINE_NO_DATE_DUE
        ).let { deadLineTypes ->
            var item: CardDeadLineType? = null
            val nodeList = deadLineTypes.map {
                // Types are compared by value, and with no current deadline condition nothing is
                // selected and item stays null.
                val selected = filterCondition.cardDeadLineType?.cardDeadLineType?.type == it.type
                if (selected) {
                    item = it
                }
                ItemCardDeadLineTypeNode(it).apply { isSelected = selected }
            }
            item to RootNode("到期时间", nodeList.toMutableList(), null)
        }
    }
    // postValue hands the pair over to observers from whatever thread this coroutine resumes on.
    data.postValue(deadLineNodes)
}
