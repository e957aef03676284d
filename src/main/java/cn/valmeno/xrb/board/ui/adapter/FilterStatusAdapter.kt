/*
 * Maps root, status and footer nodes to item-type codes, reusing the header and footer codes of
 * the other filter adapters. This class registers no providers in its own body.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.domain.node.ItemStatusNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class FilterStatusAdapter : BaseNodeAdapter() {

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is RootNode) {
            return 33
        } else if (node is ItemStatusNode) {
            return 37
        } else if (node is RootFooterNode) {
            return 34
        }
        return -1
    }
}
