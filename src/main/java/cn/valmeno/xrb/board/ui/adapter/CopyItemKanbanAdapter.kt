package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.adapter.node.CopyKanbanHeaderNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.CopyKanbanItemNodeProvider
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Node adapter showing kanban root nodes and their item nodes
 */
class CopyItemKanbanAdapter : BaseNodeAdapter() {
    /**
     * BaseNodeAdapter picks a provider by the value getItemType returns, so these providers must
     * register view types 69 and 70.
     */
    init {
        addNodeProvider(CopyKanbanHeaderNodeProvider())
        addNodeProvider(CopyKanbanItemNodeProvider())
    }

    /**
     * viewType=69, kanban type
     * viewType=70, item type
     * @param data node list
     * @param position index
     * @return the viewType
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Only RootNode and ItemKanbanNode map to a provider. Any other node gives -1, which
        // neither provider handles.
        val node = data[position]
        return when (node) {
            is RootNode -> {
                69
            }
            is ItemKanbanNode -> {
                70
            }
            else -> -1
        }
    }
}
