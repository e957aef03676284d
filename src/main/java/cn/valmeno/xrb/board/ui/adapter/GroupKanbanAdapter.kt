/*
 * Node adapter for the kanban grid. It has a full-span header, kanban rows whose provider needs
 * serviceToken, and a create row. Taps on iv_quick_opr go to the child click listener.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.node.GroupKanbanNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.KanbanCreateNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.KanbanHeaderNodeProvider
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class GroupKanbanAdapter(serviceToken: String) :
    BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(KanbanHeaderNodeProvider())
        addNodeProvider(GroupKanbanNodeProvider(serviceToken))
        addNodeProvider(KanbanCreateNodeProvider())
        addChildClickViewIds(R.id.iv_quick_opr)
    }

    /**
     * ItemKanbanNode gets one of two codes depending on whether boardDTO is set, so the same node
     * class can be drawn by different providers. Any other node class gets -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return if (node is RootNode) {
            53
        } else if (node is ItemKanbanNode) {
            if (node.boardDTO != null) {
                52
            } else {
                54
            }
        } else {
            -1
        }
    }
}
