/*
 * Binds one deadline option chip in a filter node list and styles it as selected or not. Both
 * convert overloads work out selection the same way. When the host adapter is a
 * FilterDeadLineAdapter, its current cardDeadLineType decides; otherwise the node's own isSelected
 * flag does. The full bind also writes the option's description, while the payload bind only
 * restyles the chip. Backgrounds are new rounded GradientDrawables built on every bind, either
 * from the constructor's tint or from a fixed grey colour resource.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.ItemCardDeadLineTypeNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @desc  筛选看板的截止日期
 *
 */
class FilterDeadLineNodeProvider(private val color: Int) : BaseNodeProvider() {
    companion object {}

    /**
     * Partial refresh path: it keeps the label text from the full bind and only swaps the
     * background and text colour, so a selection change needs no full rebind.
     */
    override fun convert(holder: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        val item = item as ItemCardDeadLineTypeNode
        val adapter = (getAdapter() as? FilterDeadLineAdapter)
        val isSelected = if (adapter != null) {
            val deadLineType = adapter.cardDeadLineType
            // Matching compares type only. If the adapter's type is null, nothing is selected,
            // even a node whose isSelected is true.
            deadLineType != null && deadLineType.type == item.cardDeadLineType.type
        } else {
            item.isSelected
        }
        if (isSelected) {
            val tintDrawable = createSelectedBackground(color)
            holder.itemView.background = tintDrawable
            holder.getView<TextView>(R.id.tv_filter_deadline)
                .setTextColor(ColorUtil.opaqueColor(color))
        } else {
            holder.itemView.background = createDefaultBackground()
            holder.getView<TextView>(R.id.tv_filter_deadline)
                .setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    override val layoutId: Int = R.layout.item_node_filter_deadline

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val item = item as ItemCardDeadLineTypeNode
        val adapter = (getAdapter() as? FilterDeadLineAdapter)
        val isSelected = if (adapter != null) {
            val deadLineType = adapter.cardDeadLineType
            deadLineType != null && deadLineType.type == item.cardDeadLineType.type
        } else {
            item.isSelected
        }

        val tvFilterDeadLine = holder.getView<TextView>(R.id.tv_filter_deadline)
        tvFilterDeadLine.text = item.cardDeadLineType.description
        if (isSelected) {
            holder.itemView.background = createSelectedBackground(color)
            tvFilterDeadLine.setTextColor(ColorUtil.opaqueColor(color))
        } else {
            holder.itemView.background = createDefaultBackground()
            tvFilterDeadLine.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    /**
     * Each call returns a new drawable, so no two items share one mutable background. The fill is
     * the tint passed through ColorUtil.withAlpha at 0.15, and the label colour comes from the
     * same tint.
     */
    private fun createSelectedBackground(color: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = DensityUtils.dp2px(context, 4f).toFloat()
        // 设置颜色和透明度
        drawable.setColor(ColorUtil.withAlpha(color, 0.15f))
        return drawable
    }

    private fun createDefaultBackground(): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = DensityUtils.dp2px(context, 4f).toFloat()
        // 设置颜色和透明度
        drawable.setColor(ContextCompat.getColor(context, R.color.text_color_030E2C_4))
        return drawable
    }

    /**
     * BaseNodeAdapter sends nodes to this provider by this view type, so it has to equal what the
     * owning adapter's getItemType returns for deadline nodes.
     */
    override val itemViewType: Int = 38
}
