/*
 * Plain list adapter for the card-status filter chips. The full bind sets the label from the
 * status and styles the row by isSelected. The payload bind restyles without touching the text, so
 * toggling selection can refresh a row cheaply. Selected rows are tinted from themeColor, and
 * unselected rows use a fixed resource color.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.ItemStatusNode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterStatusAdapter2(private val themeColor: Int) :
    BaseQuickAdapter<ItemStatusNode, BaseViewHolder>(R.layout.item_node_filter_status) {

    /**
     * Partial rebind: only the background and text color follow isSelected, and the label text is
     * left as drawn by the full bind.
     */
    override fun convert(helper: BaseViewHolder, item: ItemStatusNode, payloads: List<Any>) {
        if (item.isSelected) {
            helper.itemView.background = createSelectedBackground(themeColor)
            helper.getView<TextView>(R.id.tv_filter_status)
                .setTextColor(ColorUtil.opaqueColor(themeColor))
        } else {
            helper.itemView.background = createDefaultBackground()
            helper.getView<TextView>(R.id.tv_filter_status)
                .setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    override fun convert(holder: BaseViewHolder, item: ItemStatusNode) {
        val textView = holder.getView<TextView>(R.id.tv_filter_status)
        // Only status 1 reads as done; every other status value shows the unfinished label.
        textView.text = if (item.cardStatus.status == 1) "已完成" else "未完成"
        if (item.isSelected) {
            holder.itemView.background = createSelectedBackground(themeColor)
            textView.setTextColor(ColorUtil.opaqueColor(themeColor))
        } else {
            holder.itemView.background = createDefaultBackground()
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    /**
     * A new GradientDrawable is built on every call, so rows never share one mutable drawable. The
     * fill is themeColor at 0.15 alpha, with 4dp corners.
     */
    private fun createSelectedBackground(themeColor: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = DensityUtils.dp2px(context, 4.0f).toFloat()
        val alphaColor = ColorUtil.withAlpha(themeColor, 0.15f)
        drawable.setColor(alphaColor)
        return drawable
    }

    /**
     * Same shape as the selected background, filled with a fixed resource color instead of the
     * theme color.
     */
    private fun createDefaultBackground(): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = DensityUtils.dp2px(context, 4.0f).toFloat()
        val alphaColor = ContextCompat.getColor(context, R.color.text_color_030E2C_4)
        drawable.setColor(alphaColor)
        return drawable
    }
}
