/*
 * Renders theme swatches by tinting an image with the opaque theme colour. A pay tag shows only
 * for paid themes, and a check appears on the row whose adapter position equals chooseColor.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.widget.ImageView
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardThemeColorAdapter(data: MutableList<BoardThemeDTO>? = null) :
    BaseQuickAdapter<BoardThemeDTO, BaseViewHolder>(R.layout.item_board_color, data) {

    /**
     * Holds a position, not a colour; the check only moves when rows are rebound after changing
     * it.
     */
    var chooseColor = 0

    override fun convert(helper: BaseViewHolder, item: BoardThemeDTO) {
        val imageView = helper.getView<ImageView>(R.id.iv_theme_color)
        imageView.setColorFilter(ColorUtil.opaqueColor(item.color))
        helper.setGone(R.id.iv_pay_tag,!item.isPay)

        if (helper.adapterPosition == chooseColor) {
            helper.setVisible(R.id.iv_check, true);
        } else {
            helper.setVisible(R.id.iv_check, false);
        }
    }
}
