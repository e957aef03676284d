/*
 * Dispatches child-view clicks in the card detail screen's relation list. Footer title clicks
 * expand or collapse the footer's hidden children by inserting them into, or removing them from,
 * the parent node found above the footer, then rewrite the footer text. The add button opens
 * relation search. The quick-operation icon either confirms deleting a board relation or shows an
 * interconnect/delete menu for a card relation, gated on the literal "observer" role. Interconnect
 * starts a facade request and attaches the state and data observers to its result.
 */
package cn.valmeno.xrb.board.ui.activity

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.ItemRelationBoardNode
import cn.valmeno.xrb.board.ui.adapter.ItemRelationCardNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.helper.deleteBoardOrCardConfirm
import cn.valmeno.xrb.board.ui.helper.showInterconnectMenu

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Activity级别的互联/关联监听
 */
internal class RelationItemChildClickListener(
    private val activity: CardDetailActivity
) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        //点击收起和展开
        if (view.id == R.id.tv_footer_title) {
            // Here i is used as an index into the adapter's data list, both for getItem and for
            // data[i] below.
            val any = activity.relationAdapter.getItem(i)
            if (any is RootFooterNode) {
                //如果子节点集合为空，则不执行收起和展开
                val childNodeFooter = any.childNode ?: return
                //找到footer的父节点
                var parentNode: BaseNode? = null
                // At index 0 there is nothing above the footer, so parentNode stays null and the
                // click changes nothing.
                if (i != 0) {
                    val currentNode: BaseNode = activity.relationAdapter.data[i] as BaseNode
                    //从上一项开始向上查找
                    for (index in i - 1 downTo 0) {
                        val node: BaseNode = activity.relationAdapter.data[index] as BaseNode
                        if (node is NodeFooterImp
                            && node.footerNode != null
                            && node.footerNode == currentNode
                        ) {
                            parentNode = node
                            break
                        }
                    }
                }
                if (parentNode != null) {
                    //如果是展开的，则折叠，否则展开
                    if (any.isCollapse) {
                        any.isCollapse = false
                        val parentChild = parentNode.childNode
                        // Expanding appends the hidden children after the parent's current
                        // children; for example, a parent with 3 visible children receives them
                        // starting at index 3.
                        val startAdd = parentChild?.size ?: 0
                        //先将所有子节点添加到父节点中
                        activity.relationAdapter.nodeAddData(parentNode, startAdd, childNodeFooter)
                    } else {
                        any.isCollapse = true
                        val childCount = childNodeFooter.size
                        //在header数量前提下
                        val startRemove = activity.relationAdapter.headerLayoutCount + i - childCount
                        //在父节点中删除和子节点全量相同的数据
                        parentNode.childNode?.run {
                            // Children are removed from both the parent's child list and the
                            // adapter's flat data before notifying; if the parent has no child
                            // list, nothing is removed or notified.
                            this.removeAll(childNodeFooter)
                            activity.relationAdapter.data.removeAll(childNodeFooter)
                            activity.relationAdapter.notifyItemRangeRemoved(startRemove, childCount)
                        }
                    }
                    //再去更改当前holder中的文案
                    val holder: RecyclerView.ViewHolder? = adapter.recyclerView.findViewHolderForLayoutPosition(i)
                    if (holder is BaseViewHolder) {
                        val footerText: TextView? = holder.getViewOrNull<TextView>(R.id.tv_footer_title)
                        footerText?.run {
                            // A collapsed footer shows its title with the hidden count, such as
                            // title + "(4)", or only the title when it has no children; an
                            // expanded footer shows the collapse label.
                            val footerTitle=if (any.isCollapse) {
                                val count = any.childNode?.size ?: 0
                                if (count > 0) {
                                    any.title + "($count)"
                                } else {
                                    any.title
                                }
                            } else {
                                "收起"
                            }
                            val ssb = SpannableStringBuilder(footerTitle)
                            // Spans the whole text with UnderlineClickSpan so that it draws
                            // underlined.
                            ssb.setSpan(UnderlineClickSpan(), 0, footerTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            this.text=ssb
                        }
                    }
                }
            }
        } else if (view.id == R.id.btn_add_relation) {
            activity.openRelationSearch()//新增关联
        } else if (view.id == R.id.iv_relation_quick_opr) {
            val any = activity.relationAdapter.getItem(i)
            if (any is ItemRelationBoardNode) {
                // Board relations can be deleted only by roles other than "observer"; for
                // observers the click is ignored.
                val target = "observer" != activity.facade.role()
                if (!target) {
                    return
                }
                deleteBoardOrCardConfirm(activity) {
                    activity.facade.deleteRelation(
                        any.id, any.type,
                        any.boardDTO?.name
                    )
                }
            } else if (any is ItemRelationCardNode) {
                val triple: Triple<String, Boolean, Long>? = activity.facade.getInterconnectInfo(any.id)
                // Missing interconnect info is treated as an "observer" target with interconnect
                // disabled and a third value of 0L.
                val target = triple ?: Triple("observer",false,0L)
                val curBoardRole = target.first
                val target1 = curBoardRole != "observer"
                //当前为只读角色且目标卡片不可互联时不弹出菜单
                if (activity.facade.role() == "observer" && (!target1 || !target.second)) {
                    return
                }
                //互联
                val clickConnect: (() -> Unit)? = if (target1 && target.second) {
                    {
                        activity.loadingDialog = TipDialogHelper.createTipDialog(activity, "")
                        activity.loadingDialog?.also {
                            it.show()
                        }
                        // Requires cardDTO and its boardId to be non-null; otherwise this throws
                        // NullPointerException.
                        val listing = activity.facade.interconnectCard(
                            any.cardDTO!!.boardId!!,
                            any.id, target.third
                        )
                        // Both observers follow the activity's lifecycle: the state observer
                        // closes the loading dialog, and the data observer updates the row at
                        // index i.
                        listing.state.observe(activity, InterconnectStateObserver(activity))
                        listing.data.observe(
                            activity,
                            InterconnectDataObserver(activity, any, adapter, i)
                        )
                    }
                } else {
                    null
                }
                // Delete depends only on the current role, not on the target's interconnect info.
                val clickDelete: (() -> Unit)? = if (activity.facade.role() != "observer") {
                    {
                        activity.facade.deleteRelation(
                            any.id, any.type,
                            any.cardDTO?.name
                        )
                    }
                } else {
                    null
                }
                // An observer reaching this point always gets connect without delete, while every
                // other role always gets delete.
                showInterconnectMenu(
                    activity,
                    clickConnect,
                    clickDelete
                )
            }
        }
    }
}
