/*
 * Two BaseQuickAdapter subclasses for the account screens. One shows logout reasons as a
 * single-choice list and marks the row whose adapter position equals selectedPosition. The other
 * shows small round avatars in a horizontal strip.
 */
package cn.valmeno.xrb.mine.adapter

import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.model.LogoutReasonVO

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 注销账号原因选择列表
 */
class ChooseReasonAdapter @JvmOverloads constructor(list: MutableList<LogoutReasonVO>? = null) :
    BaseQuickAdapter<LogoutReasonVO, BaseViewHolder>(R.layout.mine_item_choose_reason, list) {

    /**
     * 当前选中位置
     */
    var selectedPosition = -1

    /**
     * Each row's check icon is driven only by selectedPosition, so a caller that changes the
     * selection must refresh the affected rows for the icons to update.
     */
    override fun convert(helper: BaseViewHolder, item: LogoutReasonVO) {
        helper.setText(R.id.tv_reason, item.reason)
        if (helper.adapterPosition == selectedPosition) {
            helper.setVisible(R.id.iv_state, true)
        } else {
            helper.setVisible(R.id.iv_state, false)
        }
    }

    /**
     * getItem indexes the data list directly, so selectedPosition must already hold a valid index;
     * the default of -1 does not.
     */
    public fun getSelectedItem(): LogoutReasonVO {
        return getItem(selectedPosition)
    }

}
