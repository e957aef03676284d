/*
 * Posts two status options, codes 0 and 1, each marked selected when the current filter condition
 * already contains an equal status.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.node.CardStatus
import cn.valmeno.xrb.board.ui.domain.node.ItemStatusNode

/**
 * 构建卡片状态列表
 */
fun BoardDetailFacade.postStatus(data: MutableLiveData<List<ItemStatusNode>>) {
    data.postValue(listOf(CardStatus(0), CardStatus(1)).map { status ->
        val has = filterCondition.filterStatus.indexOf(status) != -1
        ItemStatusNode(status).apply { isSelected = has }
    })
}
