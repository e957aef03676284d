/*
 * Multi-type adapter for a board's aisle columns: each AisleVO's itemType picks a provider, and
 * the fluent setters forward the service token, helpers, role and theme colour to the providers
 * looked up under types 1 and 2. A provider that is not of the expected class under that type is
 * skipped by the safe casts. Dragging comes from a BoardDraggableModule started by a long press on
 * the aisle header, and every created item view gets a fixed width.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.aisle.AisleCreateProvider
import cn.valmeno.xrb.board.ui.adapter.aisle.AisleItemProvider
import cn.valmeno.xrb.board.ui.adapter.drag.BoardDraggableModule
import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import cn.valmeno.xrb.board.ui.widget.dragadapter.helper.DragHelper
import cn.valmeno.xrb.board.ui.widget.dragadapter.helper.ScaleHelper
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardDetailAdapter(dataList: MutableList<AisleVO>? = null) : BaseProviderMultiAdapter<AisleVO>(dataList),
    DraggableModule {

    /**
     * Setting it tells the aisle-item provider whether to show its arrow; the Boolean is non-null,
     * so the run block always executes. It does not change the draggable module's isDragEnabled.
     */
    var dragEnabled = true
        set(value) {
            field = value
            field?.run {
                (getItemProvider(1) as? AisleItemProvider)?.setShowArrow(value)
            }
        }

    init {
        addItemProvider(AisleCreateProvider())
        addItemProvider(AisleItemProvider())
        addChildClickViewIds(R.id.ll_item_aisle_header, R.id.rl_footer_add_card, R.id.rl_add_aisle)
    }

    /**
     * Passes one theme colour to the aisle-item provider under type 1 and the create provider
     * under type 2.
     */
    fun refreshProviders(color: Int) {
        (getItemProvider(1) as? AisleItemProvider)?.setThemeColor(color)
        (getItemProvider(2) as? AisleCreateProvider)?.setThemeColor(color)
    }

    fun setServiceToken(serviceToken: String): BoardDetailAdapter {
        (getItemProvider(1) as? AisleItemProvider)?.setServiceToken(serviceToken)
        return this
    }

    fun setDragHelper(dragHelper: DragHelper): BoardDetailAdapter {
        (getItemProvider(1) as? AisleItemProvider)?.setDragHelper(dragHelper)
        return this
    }

    fun setScaleHelper(scaleHelper: ScaleHelper): BoardDetailAdapter {
        (getItemProvider(1) as? AisleItemProvider)?.setScaleHelper(scaleHelper)
        return this
    }

    fun setViewerHelper(viewerHelper: ViewerHelper): BoardDetailAdapter {
        (getItemProvider(1) as? AisleItemProvider)?.setViewerHelper(viewerHelper)
        return this
    }

    fun setRole(role: String): BoardDetailAdapter {
        (getItemProvider(1) as? AisleItemProvider)?.setRole(role)
        return this
    }

    /**
     * The library calls this to build the drag module; drag starts from a long press on the aisle
     * header view.
     */
    override fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule {
        return BoardDraggableModule(baseQuickAdapter).also {
            it.isDragEnabled = true
            it.toggleViewId = R.id.ll_item_aisle_header
            it.isDragOnLongPressEnabled = true
        }
    }

    /**
     * The item's own itemType chooses the provider, so it must match a registered provider's type.
     */
    override fun getItemType(data: List<AisleVO>, position: Int): Int {
        return data[position].itemType
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = super.onCreateDefViewHolder(parent, viewType)
        val view = viewHolder.itemView
        setItemWidth(view)
        return viewHolder
    }


    /**
     * Tablets use 316 dp; phones use the screen width minus 48 dp on each side. Example: a 1080 px
     * phone at density 3 gives 1080 - 144 * 2 = 792 px. A view without layout params gets new
     * RecyclerView params with wrap-content height.
     */
    private fun setItemWidth(view: View) {
        val boardItemWidth = if (DeviceUtils.isTablet(view.context)) {
            DensityUtils.dp2px(view.context, 316f)
        } else {
            DensityUtils.getScreenWidth(view.context) -
                    DensityUtils.dp2px(view.context, 48f) * 2
        }

        val lp = view.layoutParams
        if (null == lp) {
            view.layoutParams = RecyclerView.LayoutParams(boardItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            lp.width = boardItemWidth
            view.layoutParams = lp
        }
    }
}
