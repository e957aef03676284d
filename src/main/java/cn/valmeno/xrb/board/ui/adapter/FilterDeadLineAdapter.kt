/*
 * Node adapter for the deadline filter list: a full-span header, deadline rows and a footer.
 * getItemType gives each node class the code under which its provider is matched.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.adapter.node.FilterFooterNodeProvider
import cn.valmeno.xrb.board.ui.adapter.node.FilterHeaderNodeProvider
import cn.valmeno.xrb.board.ui.domain.node.CardDeadLineType
import cn.valmeno.xrb.board.ui.domain.node.ItemCardDeadLineTypeNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class FilterDeadLineAdapter(private val listStyle: Int) :
    BaseNodeAdapter() {

    var cardDeadLineType: CardDeadLineType? = null

    init {
        this.addFullSpanNodeProvider(FilterHeaderNodeProvider())
        // listStyle is only handed on to the row provider.
        this.addNodeProvider(FilterDeadLineNodeProvider(listStyle))
        this.addFooterNodeProvider(FilterFooterNodeProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is RootNode) {
            return 33
        } else if (node is ItemCardDeadLineTypeNode) {
            return 38
        } else if (node is RootFooterNode) {
            return 34
        }
        // Any other node class gets -1, and no provider is registered here for that code.
        return -1
    }
}
