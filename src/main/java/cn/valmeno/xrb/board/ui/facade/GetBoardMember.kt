package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.node.RootNode

/**
 * [BoardDetailFacade.getBoardMember]
 */
internal suspend fun getBoardMember(data: MutableLiveData<List<RootNode>>, facade: BoardDetailFacade) {
    // The single member root node is wrapped in a one-element list.
    data.postValue(listOf(facade.getBoardMemberRootNode()))
}
