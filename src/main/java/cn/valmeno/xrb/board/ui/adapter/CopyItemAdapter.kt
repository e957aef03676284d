/*
 * Binds copy-option rows: the left text is set, and the right text is always hidden. The arrow
 * shows only when showArrow is true, and the check icon shows only when the item is selected.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.CopyItemVO

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CopyItemAdapter @JvmOverloads constructor(list: MutableList<CopyItemVO>? = null) :
        BaseQuickAdapter<CopyItemVO, BaseViewHolder>(R.layout.item_copy_card, list) {

    /**
     * 绑定数据
     *
     * @param helper 视图
     * @param item 数据
     */
    override fun convert(helper: BaseViewHolder, item: CopyItemVO) {
        // 绑定标题
        helper.setText(R.id.tv_left_text, item.leftText)
        // 隐藏子标题
        helper.setGone(R.id.tv_right_text, true)

        // 绑定右侧箭头
        helper.setGone(R.id.iv_arrow, !item.showArrow)

        // 绑定右侧选中项
        helper.setGone(R.id.iv_select, !item.selected)
    }
}
