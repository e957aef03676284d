/*
 * Renders a template board as a list of aisles, each showing a title with its card count above a
 * nested vertical list of that aisle's cards. convert runs on every bind and calls bindAisleName,
 * then bindCardList, which builds a fresh TemplateAisleAdapter over a copy of the aisle's cards.
 * createBaseViewHolder runs once per new holder and, on tablets, fixes the item width and list
 * margin through adjustItemLayout, so that layout is set before any binding. Tapping a card only
 * shows a warning toast.
 */
package cn.valmeno.xrb.board.ui.adapter.template

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.widget.OrientationAwareRecyclerView
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.textview.EllipsizeTextView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.template.TemplateAisleVO
import cn.valmeno.xrb.board.ui.domain.template.TemplateCardVO

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

internal class TemplateBoardAdapter(list: MutableList<TemplateAisleVO>? = null) :
    BaseQuickAdapter<TemplateAisleVO, BaseViewHolder>(
        R.layout.item_template_board_aisle_view,
        list
    ) {

    /**
     * 绑定卡片列表
     */
    private fun bindCardList(holder: BaseViewHolder, vo: TemplateAisleVO) {
        val view = holder.getView<RecyclerView>(R.id.item_recycler)

        // 布局管理器
        view.layoutManager = LinearLayoutManager(context)

        // 填充数据
        val list = vo.cards?.toMutableList() ?: mutableListOf()
        val adapter: BaseQuickAdapter<TemplateCardVO, BaseViewHolder> = TemplateAisleAdapter(list)
        adapter.setOnItemClickListener { _, _, _ ->
            ToastHelper.showWarning(context, "请前往pc端查看卡片详情")
        }

        // Holders are recycled and this runs on every bind, so the 10dp spacing decoration is
        // added only once; without the check each rebind would stack another gap.
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(
                LinearSpacingItemDecoration.newBuilder().spacing(DensityUtils.dp2px(context, 10f)).orientation(1)
                    .includeEdge(false).build()
            )
        }
        view.adapter = adapter
    }

    /**
     * 绑定泳道名称
     */
    private fun bindAisleName(holder: BaseViewHolder, vo: TemplateAisleVO) {
        // 泳道名称视图
        val tvName = holder.getView<EllipsizeTextView>(R.id.item_aisle_name)

        // 泳道的显示名称
        val aisleName = "${vo.name}(${vo.cards?.size ?: 0})"
        // Only the count suffix, for example "(3)" for three cards, whose length of 3 tells the
        // text view how many trailing characters stay visible when a long name is cut with "...".
        val text = "(${vo.cards?.size ?: 0})"

        // 设置泳道标题
        tvName.setEllipsizeText("...", text.length)
        tvName.text = aisleName
    }

    override fun createBaseViewHolder(view: View): BaseViewHolder {
        val baseViewHolder = super.createBaseViewHolder(view)
        if (DeviceUtils.isTablet(context)) {
            adjustItemLayout(baseViewHolder.itemView)
        }
        return baseViewHolder
    }

    /**
     * 大屏设备上固定泳道宽度，并设置卡片列表的底部间距
     */
    private fun adjustItemLayout(view: View) {
        // A new root may have no layout params yet, so the fallback builds one with a wrap-content
        // height of -2.
        val params: RecyclerView.LayoutParams = if (null == view.layoutParams) {
            RecyclerView.LayoutParams(DensityUtils.dp2px(context, 316f), -2)
        } else {
            view.layoutParams as RecyclerView.LayoutParams
        }
        params.width = DensityUtils.dp2px(context, 316f)

        val rv = view.findViewById<OrientationAwareRecyclerView>(R.id.item_recycler)
        // This cast only works when the nested list's parent in the item layout is a
        // RelativeLayout.
        val lp = rv.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, 0, 0, DensityUtils.dp2px(context, 18f))
        // Assigning the params back attaches the new object when the root had none.
        view.layoutParams = params
    }

    override fun convert(helper: BaseViewHolder, item: TemplateAisleVO) {
        // 绑定泳道基本信息
        bindAisleName(helper, item)

        // 绑定卡片列表
        bindCardList(helper, item)
    }
}
