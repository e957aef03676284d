/*
 * Draggable adapter for the group list whose rows show group names with edit and delete buttons;
 * the ID_NO_GROUP entry is colored differently. The draggable module the base creates is
 * configured for long-press drags started from the row's content view.
 */
package cn.valmeno.xrb.board.ui.adapter.group

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GroupManageAdapter3 :
    BaseQuickAdapter<KanbanGroupDTO, BaseViewHolder>(R.layout.item_group_manage_view),
    DraggableModule {
    init {
        // Clicks on the edit and delete icons are passed to the adapter's child click listener.
        addChildClickViewIds(R.id.iv_group_edit, R.id.iv_group_delete)
    }

    override fun convert(holder: BaseViewHolder, item: KanbanGroupDTO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
    }

    /**
     * Adjusts the module the base creates: drag enabled, long-press drag enabled, and contentView
     * as the view that starts a drag.
     */
    override fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule{
        val addDraggableModule = super.addDraggableModule(baseQuickAdapter)
        addDraggableModule.isDragEnabled = true
        addDraggableModule.toggleViewId = R.id.contentView
        addDraggableModule.isDragOnLongPressEnabled = true

        return addDraggableModule
    }


    override fun convert(holder: BaseViewHolder, item: KanbanGroupDTO) {
        val textView: TextView = holder.getView(R.id.tv_group_name)
        textView.text = item.name
        // ID_NO_GROUP rows get a fixed color; every other row uses the text color from resources.
        if (item.id == "ID_NO_GROUP") {
            textView.setTextColor(Color.parseColor("#FAAD14"))
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

}
