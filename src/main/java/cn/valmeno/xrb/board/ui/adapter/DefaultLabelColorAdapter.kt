/*
 * Shows label color swatches, each a rounded white shape tinted with the opaque form of its color
 * int. A check mark appears on the row whose adapter position equals selectedPosition. That value
 * starts at 0, so the first color is checked by default. The pay tag is always hidden.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.View
import android.widget.ImageView

import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** 标签默认颜色 Adapter */
class DefaultLabelColorAdapter @JvmOverloads constructor(colors: MutableList<Int>? = null) :
        BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_board_color, colors) {

    /** 记录当前选中项 */
    private var selectedPosition = 0
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * 绑定数据
     *
     * @param holder 当前需要绑定数据的view
     * @param color 数据
     */
    override fun convert(holder: BaseViewHolder, color: Int) {
        bindColor(holder, color)
    }

    /**
     * The base shape is set once per holder at creation. Binding only changes the color filter.
     */
    override fun createBaseViewHolder(view: View): BaseViewHolder {
        val colorView = view.findViewById<ImageView>(R.id.iv_theme_color)
        colorView.setImageResource(R.drawable.shape_white_radius_corner_10)
        return super.createBaseViewHolder(view)
    }

    /**
     * 设置选中position
     *
     * @param position 选中的position
     */
    fun setSelectedPosition(position: Int) {
        // Only stores the index. The caller must notify the adapter so the old and new check marks
        // are redrawn.
        selectedPosition = position
    }

    /**
     * 绑定颜色数据
     *
     * @param helper 颜色view
     * @param color 颜色值
     */
    protected fun bindColor(helper: BaseViewHolder, color: Int) {
        // 默认隐藏付费标签
        helper.setGone(R.id.iv_pay_tag, true)
        helper.getView<ImageView>(R.id.iv_theme_color).setColorFilter(ColorUtil.opaqueColor(color))
        // Compares the holder's live adapter position, so the check mark follows the row after
        // inserts or moves once it is rebound.
        if (helper.adapterPosition == selectedPosition) {
            helper.setVisible(R.id.iv_check, true)
        } else {
            helper.setVisible(R.id.iv_check, false)
        }
    }
}
