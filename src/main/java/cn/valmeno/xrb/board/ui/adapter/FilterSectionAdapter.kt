/*
 * Maps the root, footer, member, label and status node classes to item-type codes for a sectioned
 * filter list. These codes differ from the ones the single-kind filter adapters use, and this
 * class registers no providers in its own body.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.domain.node.ItemLabelNode
import cn.valmeno.xrb.board.ui.domain.node.ItemMemberNode
import cn.valmeno.xrb.board.ui.domain.node.ItemStatusNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class FilterSectionAdapter : BaseNodeAdapter() {

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is RootNode) {
            return 17
        } else if (node is ItemMemberNode) {
            return 19
        } else if (node is ItemLabelNode) {
            return 20
        } else if (node is ItemStatusNode) {
            return 21
        } else if (node is RootFooterNode) {
            return 18
        }
        // A node of any other class gets -1.
        return -1
    }

    companion object
}
