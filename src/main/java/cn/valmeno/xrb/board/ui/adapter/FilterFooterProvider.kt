/*
 * Renders and handles the expand/collapse footer of a filter group. convert builds an underlined
 * label from the RootFooterNode's collapse flag and child count. A tap on the label finds the
 * parent node that owns this footer and either inserts the footer's stored children into it or
 * removes them again, then re-binds the footer so the label matches. The footer keeps the full
 * child list itself, so the same objects move in and out of the parent and the adapter data.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterFooterProvider() : BaseNodeProvider() {
    override val itemViewType = 3

    init {
        addChildClickViewIds(R.id.tv_footer_title)
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val rootNode = item as RootFooterNode
        val tv = helper.getView<TextView>(R.id.tv_footer_title)
        tv.setPadding(0, 0, DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 5f))
        (tv.layoutParams as LinearLayout.LayoutParams).apply {
            marginStart = DensityUtils.dp2px(context, 20f)
            bottomMargin = DensityUtils.dp2px(context, 10f)
        }

        // Example: collapsed with title "More" and 3 children shows "More(3)"; collapsed with none
        // shows "More"; expanded shows the fixed label.
        val text = if (rootNode.isCollapse) {
            val childNodeSize = rootNode.childNode?.size ?: 0
            if (childNodeSize > 0) {
                "${rootNode.title}($childNodeSize)"
            } else {
                rootNode.title
            }
        } else {
            "收起"
        }

        val ssb =
            SpannableStringBuilder(text)
        val underlineSpan = FilterFooterUnderlineSpan()
        // The span covers the whole text so that all of it is drawn underlined.
        ssb.setSpan(underlineSpan, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = ssb
    }

    override val layoutId: Int
        get() = R.layout.item_node_filter_footer

    class FilterFooterUnderlineSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val rootNode = data as RootFooterNode
        val adapter = getAdapter() ?: return
        val children = rootNode.childNode
        if (children != null) {
            var rootHeader: BaseNode? = null
            // For a footer at data position 7, positions 6 down to 0 are scanned for a
            // NodeFooterImp whose footerNode is this item; at position 0 or with no match nothing
            // changes.
            if (position != 0) {
                val item = adapter.data[position]
                // Look backwards for the parent node whose footer is this item
                for (i in position - 1 downTo 0) {
                    val headNode = adapter.data[i]
                    if (headNode is NodeFooterImp) {
                        if (headNode.footerNode == item) {
                            rootHeader = headNode
                            break
                        }
                    }
                }
            }
            rootHeader ?: return
            when (view.id) {
                R.id.tv_footer_title -> {
                    if (rootNode.isCollapse) {
                        rootNode.isCollapse = false
                        val position1 = rootHeader.childNode?.size ?: 0
                        // The children are appended after the parent's existing children.
                        adapter.nodeAddData(rootHeader, position1, children)
                    } else {
                        rootNode.isCollapse = true
                        val removePosition = children.size
                        val footerPosition = adapter.headerLayoutCount
                        rootHeader.childNode?.apply {
                            removeAll(children)
                            adapter.data.removeAll(children)
                            // Assumes the children sit directly above the footer: with 3 children,
                            // the footer at data position 7 and no header views, adapter rows 4 to
                            // 6 are reported removed.
                            adapter.notifyItemRangeRemoved(position + footerPosition - removePosition, removePosition)
                        }
                    }
                    // The index is looked up again because the footer moved after the insert or
                    // removal; the header count turns it into an adapter position.
                    adapter.notifyItemChanged(adapter.data.indexOf(rootNode) + adapter.headerLayoutCount)
                }
            }
        }
    }
}
