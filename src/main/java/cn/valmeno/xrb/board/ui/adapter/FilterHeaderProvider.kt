/*
 * Binds a group title row: the RootNode's title goes into the header text with a 20dp start
 * margin, top margins are zeroed and the divider is hidden.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterHeaderProvider() : BaseNodeProvider() {
    /**
     * Items of view type 0 are routed here.
     */
    override val itemViewType = 0

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val rootNode = item as RootNode
        val params = helper.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.topMargin = 0
        val tv = helper.getView<TextView>(R.id.tv_header_title)
        (tv.layoutParams as LinearLayout.LayoutParams).apply {
            marginStart = DensityUtils.dp2px(context, 20f)
            topMargin = 0
        }
        tv.text = rootNode.title
        helper.setGone(R.id.divider, true)
    }

    override val layoutId: Int
        get() = R.layout.item_node_filter_header
}
