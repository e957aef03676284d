/*
 * Binds a root node as a filter section header by copying its title into the header text view. The
 * node is cast directly, so any other node type bound here throws a ClassCastException.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterHeaderNodeProvider : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_node_filter_header
    override val itemViewType: Int = 33

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val node = item as RootNode
        holder.setText(R.id.tv_header_title, node.title)
    }

}
