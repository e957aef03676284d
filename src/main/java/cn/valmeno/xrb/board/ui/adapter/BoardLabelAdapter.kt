/*
 * Shows board labels as rounded chips filled with the label's colour made opaque, with 10 dp
 * corners. In checkable mode a tick follows each label's isChecked. Otherwise the tick is hidden
 * and the edit icon is forced visible. The chip and the edit icon are both clickable children.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.createRoundedDrawable
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardLabelAdapter(
    data: MutableList<BoardLabelDTO>? = null,
    checkable: Boolean = false
) : BaseQuickAdapter<BoardLabelDTO, BaseViewHolder>(R.layout.item_board_label_view, data) {

    private val checkable: Boolean

    init {
        this.checkable = checkable
        addChildClickViewIds(R.id.ll_label_content)
        addChildClickViewIds(R.id.iv_edit_label)
    }

    override fun convert(helper: BaseViewHolder, item: BoardLabelDTO) {
        helper.getView<TextView>(R.id.tv_label).text = item.name
        helper.getView<LinearLayout>(R.id.ll_label_content).background = createRoundedDrawable(
            ColorUtil.opaqueColor(item.color), DensityUtils.dp2px(context, 10f).toFloat()
        )
        // In checkable mode the edit icon's visibility is left as the layout defines it.
        if (checkable) {
            helper.setVisible(R.id.iv_checked, item.isChecked)
        } else {
            helper.setVisible(R.id.iv_checked, false)
            helper.setGone(R.id.iv_edit_label, false)
        }
    }
}
