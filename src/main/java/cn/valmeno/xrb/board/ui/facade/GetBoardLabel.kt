package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.node.RootNode

/**
 * [BoardDetailFacade.getBoardLabel]
 */
internal suspend fun getBoardLabel(data: MutableLiveData<List<RootNode>>, facade: BoardDetailFacade) {
    // The single label root node is wrapped in a one-element list.
    data.postValue(listOf(facade.getBoardLabelRootNode()))
}
