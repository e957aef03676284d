/*
 * Binds a filter label row with the label name, a rounded colored background and a check mark for
 * the selected state. A label whose id is the literal string "null" is drawn as the unset-label
 * entry, with fixed resource colors for the text, background and check. Any other label gets white
 * text and a white check over a background built from its color through ColorUtil.opaqueColor. The
 * payload overload updates only the check mark, so a selection change does not rebuild the
 * background.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.ItemLabelNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterLabelNodeProvider : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_node_filter_label
    override val itemViewType: Int = 35

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val node = item as ItemLabelNode
        val tvLabelName = holder.getView<TextView>(R.id.tv_filter_label)
        val ivSelected = holder.getView<ImageView>(R.id.iv_checked)
        // INVISIBLE keeps the icon's space reserved, so the row's layout does not shift when
        // selection toggles.
        ivSelected.visibility = if (node.isSelected) View.VISIBLE else View.INVISIBLE
        val labelDTO = node.labelDTO
        // This compares against the four-character string "null", not a Kotlin null reference.
        if (labelDTO.labelId == "null") {
            //未设置标签
            tvLabelName.text = "未设标签"
            tvLabelName.setTextColor(
                ContextCompat.getColor(context, R.color.text_color_030E2C_85)
            )
            holder.itemView.background = createUnsetLabelBackground()
            ivSelected.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.text_color_030E2C_85
                )
            )
        } else {
            tvLabelName.text = labelDTO.name
            tvLabelName.setTextColor(Color.WHITE)
            // The background is replaced on every bind because a recycled row may still carry
            // another label's color.
            holder.itemView.background = createLabelBackground(labelDTO.color)
            ivSelected.setColorFilter(Color.WHITE)
        }
    }

    //已设置
    private fun createLabelBackground(color: Int): Drawable {
        val bg = GradientDrawable()
        // A 4dp corner radius, converted to pixels for the current screen density.
        bg.cornerRadius = DensityUtils.dp2px(context, 4f).toFloat()
        bg.setColor(ColorUtil.opaqueColor(color))
        return bg
    }

    //未设置标签
    private fun createUnsetLabelBackground(): Drawable {
        val bg = GradientDrawable()
        bg.cornerRadius = DensityUtils.dp2px(context, 4f).toFloat()
        bg.setColor(ContextCompat.getColor(context, R.color.text_color_030E2C_4))
        return bg
    }

    /**
     * Partial rebind: it touches only the check mark's visibility and leaves the text and
     * background as they were last bound.
     */
    override fun convert(holder: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        item as ItemLabelNode
        val ivSelected = holder.getView<ImageView>(R.id.iv_checked)
        ivSelected.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
    }

}
