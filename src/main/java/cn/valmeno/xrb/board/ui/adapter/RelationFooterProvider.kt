/*
 * Binds the footer of a relation group, which pairs an expand/collapse label with an add-relation
 * button. The public mode field, "observer" by default, decides whether the add button shows and
 * how much space sits above an empty footer. A tap on the label finds the parent node whose footer
 * this is and moves the footer's stored children into or out of that parent. It then rewrites the
 * label on the tapped holder directly instead of re-binding the row.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RelationFooterProvider(serviceToken: String, mMode: Int) : BaseNodeProvider() {
    override val itemViewType = 4
    var mode: String = "observer"

    init {
        addChildClickViewIds(R.id.tv_footer_title)
        // Both views are registered so taps on either reach onChildClick, where only the label id
        // has a branch.
        addChildClickViewIds(R.id.btn_add_relation)
    }

    override val layoutId: Int
        get() = R.layout.item_relation_node_footer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        val params = baseViewHolder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.topMargin = DensityUtils.dp2px(context, 16f)
        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val rootNode = item as RootFooterNode
        val params = helper.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        // An empty group in observer mode shows neither label nor button, so the gap shrinks to 1
        // pixel; otherwise the footer keeps the 16dp set at creation.
        if (rootNode.childNode.isNullOrEmpty() && mode == "observer") {
            params?.topMargin = 1
        } else {
            params?.topMargin = DensityUtils.dp2px(context, 16f)
        }
        helper.setGone(R.id.tv_footer_title, rootNode.childNode.isNullOrEmpty())
        updateFooterText(helper, rootNode)
        helper.setGone(R.id.btn_add_relation, mode == "observer")
    }

    private fun updateFooterText(helper: BaseViewHolder, rootNode: RootFooterNode) {
        // Example: collapsed "Team" with 2 children reads "Team(2)", with none just "Team";
        // expanded shows the fixed label.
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
        val ssb = SpannableStringBuilder(text)
        val underlineSpan = RelationFooterUnderlineSpan()
        ssb.setSpan(underlineSpan, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.setText(R.id.tv_footer_title, ssb)
    }

    class RelationFooterUnderlineSpan : ClickableSpan() {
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
                        adapter.nodeAddData(rootHeader, position1, children)
                    } else {
                        rootNode.isCollapse = true
                        val removePosition = children.size
                        val footerPosition = adapter.headerLayoutCount
                        rootHeader.childNode?.apply {
                            removeAll(children)
                            adapter.data.removeAll(children)
                            // Counts back from the footer over the children, assuming they sit
                            // directly above it: a footer at data position 5 with 2 children and
                            // one header view gives 5 + 1 - 2, so adapter rows 4 and 5 are
                            // removed.
                            adapter.notifyItemRangeRemoved(position + footerPosition - removePosition, removePosition)
                        }
                    }
                    // Only the clicked holder's label is updated; the row is not re-bound, so its
                    // margins and button visibility stay as they were.
                    updateFooterText(helper, rootNode)
                }
            }
        }
    }
}
