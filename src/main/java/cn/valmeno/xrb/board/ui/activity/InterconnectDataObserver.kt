/*
 * Handles a successful card interconnection result by adding the returned relation id to the
 * clicked card node's relations, refreshing that adapter row and showing a success toast.
 */
package cn.valmeno.xrb.board.ui.activity

import androidx.lifecycle.Observer

import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.board.ui.adapter.ItemRelationCardNode

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import im.valmeno.xrb.http.kanban.CardInterconnectionQ

/**互联成功数据观察
 *
 */
internal class InterconnectDataObserver(
    private val activity: CardDetailActivity,
    private val node: BaseNode,
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int
) : Observer<CardInterconnectionQ> {
    override fun onChanged(q: CardInterconnectionQ) {
        // The cast relies on this observer being created only for card nodes; any other node type
        // throws ClassCastException.
        val cardNode = node as ItemRelationCardNode
        // If cardDTO is null the relation is not recorded, but the row is still refreshed and the
        // toast still shows.
        cardNode.cardDTO?.apply { relations = relations + q.relationId }
        adapter.notifyItemChanged(position)
        ToastHelper.showSuccess(
            activity,
            "互联成功，当前卡片也会出现在关联卡片中"
        )
    }
}
