/*
 * Binds kanban groups into a pickable list. Each row shows the group name, greys it for the group
 * whose id is "ID_NO_GROUP", and shows the check icon only on the row whose id equals
 * selectedGroupId. selectedGroupId is a plain property, so changing it redraws nothing until rows
 * are bound again.
 */
package cn.valmeno.xrb.board.ui.adapter.group

import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @description: 选择卡片组
 */
class SelectGroupAdapter : BaseQuickAdapter<KanbanGroupDTO, BaseViewHolder>(R.layout.item_group_select_view) {

    /**
     * 选中分组的id
     */
    var selectedGroupId: String = "ID_NO_GROUP"

    override fun convert(holder: BaseViewHolder, item: KanbanGroupDTO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
    }

    override fun convert(holder: BaseViewHolder, item: KanbanGroupDTO) {
        val tvName = holder.getView<TextView>(R.id.tv_group_name)
        tvName.text = item.name
        if (item.id == "ID_NO_GROUP") {
            tvName.setTextColor(resolveColor(R.color.text_color_030E2C_45))
        } else {
            tvName.setTextColor(resolveColor(R.color.text_color_030E2C_85))
        }
        // The default "ID_NO_GROUP" puts the check on the no-group row until another id is
        // assigned.
        holder.setVisible(R.id.iv_select_group, item.id == selectedGroupId)
    }

    @ColorInt
    private fun resolveColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }
}
