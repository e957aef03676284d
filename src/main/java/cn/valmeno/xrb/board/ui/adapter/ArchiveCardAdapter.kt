/*
 * Extends the search card list for archived cards: after the base binding it sets board and aisle
 * names and hides the button row for observers. It adds recover, delete and cover clicks to the
 * base's child-click set, and on tablets clears item margins and fixes the width.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ArchiveCardAdapter(
    serviceToken: String,
    width: Int,
    dataList: MutableList<ComplexCardDTO>? = null
) : SearchCardAdapter(serviceToken, width, R.layout.item_archive_card_view, dataList) {

    var role: String = "observer"

    override fun registerChildClicks() {
        super.registerChildClicks()
        // The super call keeps whatever ids the base registers alongside these three.
        addChildClickViewIds(R.id.btn_recover, R.id.btn_delete, R.id.iv_card_cover)
    }

    private fun bindInfoText(viewHolder: BaseViewHolder, dto: ComplexCardDTO) {
        viewHolder.setText(R.id.tv_board_name, dto.boardName)
        viewHolder.setText(R.id.tv_aisle_name, dto.aisleName)
    }

    override fun adjustItemWidth(view: View) {
        // Only tablets are adjusted: margins are cleared and the width is set to 277 dp through
        // dpToPx, so phones keep the base's layout.
        if (DeviceUtils.isTablet(context)) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.setMargins(0, 0, 0, 0)
                ?: if (view.layoutParams is RecyclerView.LayoutParams) {
                    (view.layoutParams as RecyclerView.LayoutParams).setMargins(0, 0, 0, 0)
                } else {
                }
            view.layoutParams.width = dpToPx(277f)
        }
    }

    override fun convert(viewHolder: BaseViewHolder, dto: ComplexCardDTO) {
        // Base binding runs first so the values set below are applied last.
        super.convert(viewHolder, dto)
        bindInfoText(viewHolder, dto)
        viewHolder.setGone(R.id.ll_btn_root, role == "observer")
    }
}
