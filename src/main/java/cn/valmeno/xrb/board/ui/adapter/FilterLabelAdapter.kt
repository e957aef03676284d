/*
 * Node adapter for the label filter list: a full-span header, label rows and a footer, each drawn
 * by the provider registered for its item-type code.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.adapter.node.FilterFooterNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.FilterHeaderNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.FilterLabelNodeProvider
import cn.valmeno.xrb.board.ui.domain.node.ItemLabelNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class FilterLabelAdapter : BaseNodeAdapter() {

    init {
        this.addFullSpanNodeProvider(FilterHeaderNodeProvider())
        this.addNodeProvider(FilterLabelNodeProvider())
        this.addFooterNodeProvider(FilterFooterNodeProvider())
    }

    /**
     * The header and footer codes match the other filter adapters. A node class not listed here
     * gets -1, which has no provider in this adapter.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is RootNode) {
            return 33
        } else if (node is ItemLabelNode) {
            return 35
        } else if (node is RootFooterNode) {
            return 34
        }
        return -1
    }
}
