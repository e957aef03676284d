/*
 * Renders a footer row that collapses and expands a group of hidden items under a section and
 * handles its toggle. The footer's own child list holds the hidden items. A tap on the title finds
 * the section header by scanning upward for a NodeFooterImp whose footerNode equals the tapped
 * row. Expanding appends the hidden items to the header's children through the adapter. Collapsing
 * removes them from the header's children and from the flat data. After either action the title is
 * redrawn with an underline, using a span whose click does nothing.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterFooterNodeProvider : BaseNodeProvider() {
    init {
        // Registering the title view is what routes its taps to onChildClick.
        addChildClickViewIds(R.id.tv_footer_title)
    }

    override val layoutId: Int = R.layout.item_node_filter_footer
    override val itemViewType: Int = 34

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        bindFooterTitle(item, holder.getView(R.id.tv_footer_title))
    }

    override fun onChildClick(
        holder: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        val node = data as? RootFooterNode ?: return
        val hideComplete = node.childNode ?: return
        val adapter = getAdapter() ?: return
        var rootHeaderNode: BaseNode? = null
        // At position 0 there is nothing above to scan, so rootHeaderNode stays null and the tap
        // is ignored.
        if (position != 0) {
            // The row at the tapped position is the value each candidate header's footerNode must
            // equal.
            val footerNode = adapter.data[position] as BaseNode
            for (index in (position - 1) downTo 0) {
                val baseNode = adapter.data[index] as BaseNode
                val footerNode2 =
                    if (baseNode is NodeFooterImp) baseNode.footerNode else null
                if (footerNode2 != null && footerNode2 == footerNode) {
                    rootHeaderNode = baseNode
                    break
                }
            }
        }
        rootHeaderNode ?: return
        when (view.id) {
            R.id.tv_footer_title -> {
                if (node.isCollapse) {
                    //展开
                    node.isCollapse = false
                    // Inserting at the header's current child count places the hidden items after
                    // its visible children; a header with 3 children receives them at indexes 3, 4
                    // and so on.
                    adapter.nodeAddData(
                        rootHeaderNode, rootHeaderNode.childNode?.size ?: 0,
                        hideComplete
                    )
                } else {
                    //收起
                    node.isCollapse = true
                    val num = hideComplete.size
                    val headerLayoutCount = adapter.headerLayoutCount
                    val childNode = rootHeaderNode.childNode
                    if (childNode != null) {
                        // Items are removed by equality from both the header's children and the
                        // flat data list, and then the whole list is redrawn.
                        childNode.removeAll(hideComplete)
                        //数据源
                        adapter.data.removeAll(hideComplete)
                        adapter.notifyDataSetChanged()
                    }
                }
                val tvFooterTitle = holder.getView<TextView>(R.id.tv_footer_title)
                bindFooterTitle(data, tvFooterTitle)
            }
        }
    }

    private fun bindFooterTitle(item: BaseNode?, tvFooterTitle: TextView) {
        item as RootFooterNode
        // A collapsed footer shows the title with the hidden count: title "X" with 5 children
        // gives "X(5)", and with 0 children just "X". An expanded footer shows "收起".
        val footer = if (item.isCollapse) {
            val num = item.childNode?.size ?: 0
            if (num > 0)
                "${item.title}(${num})"
            else item.title
        } else "收起"
        // The span covers the whole text and is exclusive at both ends.
        val builder = SpannableStringBuilder(footer).apply {
            setSpan(
                UnderlineClickableSpan(),
                0,
                footer.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvFooterTitle.text = builder
    }


    /**
     * Used only to draw the underline; taps are handled through the child-click registration, not
     * by this span.
     */
    class UnderlineClickableSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
        }

    }
}
