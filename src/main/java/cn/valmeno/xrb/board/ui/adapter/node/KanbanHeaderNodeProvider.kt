/*
 * Binds a group header row in a kanban node list, showing the root node's title.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootNode

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KanbanHeaderNodeProvider : BaseNodeProvider() {

    override val layoutId: Int = R.layout.item_node_group_kanban_header

    override val itemViewType: Int
        get() = 53

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        // The cast assumes only RootNode items reach view type 53; any other node type throws
        // ClassCastException.
        item as RootNode
        holder.setText(R.id.tv_header_title, item.title)
    }
}
