/*
 * Posts to data a one-element list holding the label root node built by the facade.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * [BoardDetailFacade.getBoardLabel]
 */
internal suspend fun getBoardLabel(data: MutableLiveData<List<BaseNode>>, facade: BoardDetailFacade) {
    data.postValue(listOf(facade.getBoardLabelRootNode()))
}
