/*
 * Node adapter for the member filter list, built like the label and deadline filters but with
 * member rows.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.adapter.node.FilterFooterNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.FilterHeaderNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.FilterMemberNodeProvider
import cn.valmeno.xrb.board.ui.domain.node.ItemMemberNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class FilterMemberAdapter(private val filterType: Int) : BaseNodeAdapter() {

    init {
        this.addFullSpanNodeProvider(FilterHeaderNodeProvider())
        // filterType is only passed to the member row provider.
        this.addNodeProvider(FilterMemberNodeProvider(filterType))
        this.addFooterNodeProvider(FilterFooterNodeProvider())
    }

    /**
     * Header and footer share codes with the sibling filter adapters, member rows get their own
     * code, and any other node class gets -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is RootNode) {
            return 33
        } else if (node is ItemMemberNode) {
            return 36
        } else if (node is RootFooterNode) {
            return 34
        }
        return -1
    }
}
