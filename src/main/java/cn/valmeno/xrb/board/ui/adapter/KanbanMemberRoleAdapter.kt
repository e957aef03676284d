/*
 * Shows member roles, each row with a tinted circular check icon, the role name, an optional icon
 * and a description. convert only reads each MemberRoleInfo and mirrors selected into the
 * checkbox. Changing a selection therefore means updating selected and refreshing the row. The
 * check icon is rebuilt on every bind from tintColor.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.createCheckBoxBackground
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 角色列表
 */
class KanbanMemberRoleAdapter(
    data: MutableList<MemberRoleInfo>? = null,
    private var tintColor: Int,
) : BaseQuickAdapter<MemberRoleInfo, BaseViewHolder>(R.layout.item_kanban_member_role, data) {

    override fun convert(holder: BaseViewHolder, item: MemberRoleInfo) {
        holder.getView<AppCompatCheckBox>(R.id.checkBox_manager).apply {
            val checkIcon = createCheckIcon(this@KanbanMemberRoleAdapter.context, tintColor)
            // setCompoundDrawables uses the drawable's own bounds, which is why createCheckIcon
            // sets them before returning.
            this.setCompoundDrawables(checkIcon, null, null, null)
            isChecked = item.selected
        }
        holder.getView<TextView>(R.id.tv_role_name).text = item.name
        holder.getView<ImageView>(R.id.iv_role_icon).apply {
            // A role with no icon hides the ImageView entirely instead of leaving an empty slot.
            if (item.iconDrawable != null) {
                visibility = View.VISIBLE
                setImageDrawable(item.iconDrawable!!)
            } else {
                visibility = View.GONE
            }
        }
        holder.getView<TextView>(R.id.tv_role_desc).text = item.desc
    }

    private fun createCheckIcon(context: Context, tintColor: Int): StateListDrawable {
        context.createCheckBoxBackground(R.drawable.circular_check, R.drawable.circular_uncheck)
        val drawable = StateListDrawable()
        var checkDrawable = ContextCompat.getDrawable(context, R.drawable.circular_check)
        if (checkDrawable != null) {
            // mutate gives this copy its own state, so the tint does not spread to other users of
            // the same resource drawable.
            checkDrawable = DrawableCompat.wrap(checkDrawable.mutate())
            DrawableCompat.setTint(checkDrawable, ColorUtil.opaqueColor(tintColor))
        }
        drawable.addState(intArrayOf(android.R.attr.state_checked), checkDrawable)
        // The empty state set matches any state. It must be added after the checked entry, or the
        // checked image would never be picked.
        drawable.addState(intArrayOf(), ContextCompat.getDrawable(context, R.drawable.circular_uncheck))
        val iconSize = DensityUtils.dp2px(context, 18f)
        drawable.setBounds(0, 0, iconSize, iconSize)
        return drawable
    }
}
