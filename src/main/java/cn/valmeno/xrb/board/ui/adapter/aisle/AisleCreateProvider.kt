/*
 * Renders the list item that offers to create a new aisle, tinting its label and plus icon with a
 * theme color kept in a field. Call setThemeColor before items bind, since convert reads the field
 * each time and the field starts at 0.
 */
package cn.valmeno.xrb.board.ui.adapter.aisle

import android.widget.ImageView
import android.widget.TextView

import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.AisleVO

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AisleCreateProvider : BaseItemProvider<AisleVO>() {

    private var themeColor: Int = 0

    fun setThemeColor(color: Int) {
        themeColor = color
    }

    override val itemViewType: Int = 2

    override val layoutId: Int = R.layout.item_aisle_create

    override fun convert(helper: BaseViewHolder, item: AisleVO) {
        val tvAddAisle = helper.getView<TextView>(R.id.tv_add_aisle)
        val ivPlus = helper.getView<ImageView>(R.id.iv_plus)
        tvAddAisle.setTextColor(ColorUtil.opaqueColor(themeColor))
        ivPlus.setColorFilter(ColorUtil.opaqueColor(themeColor))
    }
}
