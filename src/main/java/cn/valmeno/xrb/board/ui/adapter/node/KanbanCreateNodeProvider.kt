/*
 * Supplies the fixed-size "create kanban" tile in a node list; it binds no data and only sizes its
 * view when the holder is created.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import android.view.ViewGroup

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.board.ui.R

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KanbanCreateNodeProvider : BaseNodeProvider() {

    override val layoutId: Int = R.layout.item_node_group_kanban_create

    override val itemViewType: Int
        get() = 54

    /**
     * The layout is static, so there is nothing to bind per item.
     */
    override fun convert(holder: BaseViewHolder, item: BaseNode) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        // Tablets get a fixed 160 dp wide tile and phones fill the parent width, while the height
        // is 94 dp either way.
        viewHolder.itemView.layoutParams.width = if (DeviceUtils.isTablet(parent.context)) {
            DensityUtils.dp2px(parent.context, 160f)
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        viewHolder.itemView.layoutParams.height = DensityUtils.dp2px(parent.context, 94f)
        return viewHolder
    }
}
