/*
 * Binds a root node as a section header in the copy-kanban list and shows its title. The top
 * margin is 0 on the first adapter row and 12dp on every other row, so stacked sections are spaced
 * apart.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import android.widget.LinearLayout
import android.widget.TextView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CopyKanbanHeaderNodeProvider : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_node_copy_kanban_header
    override val itemViewType: Int = 69

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as RootNode
        helper.getView<TextView>(R.id.tv_header_title).apply {
            text = node.title
            val lp = layoutParams as LinearLayout.LayoutParams
            // The margin is written on every bind because a recycled header keeps the margin from
            // its previous position.
            lp.topMargin = if (helper.layoutPosition == 0) 0
            else DensityUtils.dp2px(this@CopyKanbanHeaderNodeProvider.context, 12f)
        }
    }

}
