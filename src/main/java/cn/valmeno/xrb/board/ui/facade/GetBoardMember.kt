/*
 * Posts to data a one-element list holding the member root node built by the facade.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * [BoardDetailFacade.getBoardMember]
 */
internal suspend fun getBoardMember(data: MutableLiveData<List<BaseNode>>, facade: BoardDetailFacade) {
    data.postValue(listOf(facade.getBoardMemberRootNode()))
}
