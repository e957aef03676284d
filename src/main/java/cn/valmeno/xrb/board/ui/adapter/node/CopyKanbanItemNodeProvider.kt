/*
 * Binds a kanban child row with its arrow, its board name and a divider that appears only between
 * siblings. To decide on the divider, it looks up the item in the adapter's flat data list and
 * scans upward for the nearest RootNode whose children contain it. The divider is shown unless the
 * item is that root's last child. Rows with no such parent get no divider.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CopyKanbanItemNodeProvider : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_node_copy_kanban_item_view
    override val itemViewType: Int = 70

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as ItemKanbanNode
        helper.setVisible(R.id.iv_arrow, node.showArrow)
        node.boardDTO?.let {
            helper.setText(R.id.tv_kanban_name, it.name)
        }
        //判断下是否是最后一个item
        val nodes = getAdapter()?.data
        if (nodes != null && !nodes.isNullOrEmpty()) {
            val itemIndex = nodes.indexOf(item)
            // Index 0 has nothing above it, and -1 means the item is not in the list; both cases
            // fall through and the divider is hidden.
            if (itemIndex != -1 && itemIndex != 0) {
                //从当前下标开始向下找
                var rootNode: BaseNode? = null
                // A parent comes before its children in the flat list, so scanning upward finds
                // it. For example, with data [Root A, x, y, Root B, z], binding y checks x and
                // then stops at Root A.
                for (index in (itemIndex - 1) downTo 0) {
                    val bNode = nodes[index]
                    val childNode = (bNode as? RootNode)?.childNode
                    if (childNode?.contains(item) == true) {
                        rootNode = bNode
                        break
                    }
                }
                //找到了, 判断当前item是否是最后一个
                rootNode?.let { root ->
                    val lastNode = (root as? RootNode)?.childNode?.lastOrNull()
                    if (lastNode != null) {
                        if (lastNode == item) {
                            helper.setVisible(R.id.divider, false)
                        } else {
                            helper.setVisible(R.id.divider, true)
                        }
                        // Returning here skips the hide at the end, which applies only when no
                        // parent with children was found.
                        return
                    }
                }
            }
        }
        helper.setVisible(R.id.divider, false)
    }

}
