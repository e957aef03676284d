/*
 * Binds board rows in a node-based list by casting each item to ItemBoardNode and filling a
 * checkbox, color swatch, name, star icon and creation-time label from its board data. View-holder
 * creation sets up what is the same for every row: the checkbox tint and the hidden
 * quick-operation icon. convert then sets every value that depends on the bound node, so a reused
 * holder is fully overwritten. The checkbox is registered for child clicks.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardInfoProvider(
    serviceToken: String,
    private val tintStyle: Int
) : BaseNodeProvider() {
    /**
     * The node adapter hands items of view type 2 to this provider.
     */
    override val itemViewType = 2

    init {
        addChildClickViewIds(R.id.check_box)
    }

    override val layoutId: Int
        get() = R.layout.item_node_board_info

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        baseViewHolder.getView<CheckBox>(R.id.check_box).let {
            // State lists match from the top down: checked boxes get the opaque tint color, and
            // the empty state set matches every other case, giving the fixed unchecked color.
            val colorStateList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    IntArray(0)
                ),
                intArrayOf(
                    ColorUtil.opaqueColor(tintStyle),
                    Color.parseColor("#9C9EB9")
                )
            )
            CompoundButtonCompat.setButtonTintList(it, colorStateList)
        }
        baseViewHolder.setGone(R.id.iv_quick_opr, true)
        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        item as ItemBoardNode
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val boardNode = item as ItemBoardNode
        helper.getView<AppCompatCheckBox>(R.id.check_box).isChecked = boardNode.checked
        val recyView = getAdapter()
        val params = helper.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        recyView?.let {
            // Both branches set the margin because holders are reused; only the item at the last
            // data index gets 12dp of bottom spacing.
            if (helper.adapterPosition == it.data.size - 1) {
                params?.bottomMargin = DensityUtils.dp2px(context, 12f)
            } else {
                params?.bottomMargin = 0
            }
        }
        helper.getView<ImageView>(R.id.iv_board_color)
            .setColorFilter(ColorUtil.opaqueColor(boardNode.boardDTO.themeColor))
        helper.setText(R.id.tv_board_name, boardNode.boardDTO.name)
        helper.setVisible(R.id.iv_star, boardNode.boardDTO.isStar)
        // The creation timestamp is formatted by DateUtil, then inserted into the
        // board_create_time string resource.
        helper.setText(
            R.id.tv_view_time,
            formatCreateTime(DateUtil.formatDate(boardNode.boardDTO.gmtCreate))
        )
    }

    private fun formatCreateTime(time: String) =
        context.resources.getString(R.string.board_create_time, time)
}
