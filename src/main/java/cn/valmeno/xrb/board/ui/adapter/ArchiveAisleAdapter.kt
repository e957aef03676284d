/*
 * Binds archived aisle DTOs to rows showing the aisle name, and registers the more-options icon as
 * a clickable child while hiding it for observers.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ArchiveAisleAdapter(dataList: MutableList<AisleDTO>? = null) :
    BaseQuickAdapter<AisleDTO, BaseViewHolder>(R.layout.item_archive_aisle, dataList) {

    /**
     * Read on every bind, so changing it only affects rows bound after the change.
     */
    var role: String = "observer"

    init {
        addChildClickViewIds(R.id.iv_more)
    }

    override fun convert(helper: BaseViewHolder, item: AisleDTO) {
        helper.setGone(R.id.iv_more, role == "observer")
        helper.setText(R.id.tv_aisle_name, item.name)
    }
}
