/*
 * Reuses the starred-board adapter for search results and only changes row width: tablets get
 * fixed 160dp rows, other devices fill the parent.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.ViewGroup
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout

/**
 *  搜索界面展示收藏的流程
 */
class SearchKanbanAdapter(
    serviceToken: String,
    list: MutableList<BoardDTO>? = null
) :
    KanbanHomeStarAdapter(list, serviceToken) {

    /**
     * Width is set once when the holder is created, not on each bind, because it depends only on
     * the device.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType).also {
            it.getView<QMUILinearLayout>(R.id.qmui_ll_item_root).layoutParams.width =
                if (DeviceUtils.isTablet(context)) DensityUtils.dp2px(context, 160f) else ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
