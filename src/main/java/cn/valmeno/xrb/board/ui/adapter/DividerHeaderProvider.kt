/*
 * Draws a thin separator row by reusing the filter-header layout with its title and divider
 * hidden, shrinking the row to 0.5dp tall with no top margin.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.ViewGroup
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DividerHeaderProvider() : BaseNodeProvider() {
    /**
     * Node items of view type 1 are routed here.
     */
    override val itemViewType = 1

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val params = helper.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.apply {
            topMargin = 0
            // Reapplied on every bind with the same values set at creation, so a reused holder
            // stays a hairline.
            height = DensityUtils.dp2px(context, 0.5f)
        }
    }

    override val layoutId: Int
        get() = R.layout.item_node_filter_header

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.setGone(R.id.divider, true)
        holder.setGone(R.id.tv_header_title, true)
        val params = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.apply {
            topMargin = 0
            height = DensityUtils.dp2px(context, 0.5f)
        }
        return holder
    }
}
