/*
 * Holds the active filter selections (members, labels, statuses and one deadline node) as mutable
 * state that callers fill and cleanFilterCondition resets.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.user.sdk.UserDTO

@Keep
class FitlerCondition {

    fun cleanFilterCondition(){
        filterMembers.clear()
        filterLabels.clear()
        filterStatus.clear()
        // The lists are cleared in place, keeping the same instances; the deadline, a single
        // nullable choice, is reset to null.
        cardDeadLineType=null
    }

    val filterMembers = mutableListOf<UserDTO>()
    val filterLabels = mutableListOf<BoardLabelDTO>()
    val filterStatus = mutableListOf<CardStatus>()
    var cardDeadLineType:ItemCardDeadLineTypeNode?=null;

}
