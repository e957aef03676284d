/*
 * Draws one member row in a filter node list. A real member gets an avatar and name, and an unset
 * member gets a placeholder label with no avatar; in both cases a rounded background and text
 * color show whether the row is selected. The full convert binds everything, while the payload
 * convert only repaints the selection state, so toggling selection with a payload avoids reloading
 * the avatar. colorIndex is used as the color for the selected background and text.
 */
package cn.valmeno.xrb.board.ui.adapter.node

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.ItemMemberNode

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FilterMemberNodeProvider(
    private val colorIndex: Int,
) : BaseNodeProvider() {

    override val layoutId: Int = R.layout.item_node_filter_member
    override val itemViewType: Int
        get() = 36

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        item as ItemMemberNode
        val memberAvatar = holder.getView<ImageView>(R.id.iv_member_avatar)
        val memberName = holder.getView<TextView>(R.id.tv_member_name)
        val userDTO = item.userDTO
        // The literal text "null" as accountId marks the placeholder entry, which has no avatar,
        // so the image view is hidden.
        if (userDTO.accountId == "null") { // 未设成员项
            memberAvatar.visibility = View.GONE
            // Without the avatar the label is centered on phones but kept start-aligned on
            // tablets.
            memberName.gravity = if (DeviceUtils.isTablet(context)) Gravity.START else Gravity.CENTER
            memberName.text = "未设成员"
        } else {
            memberAvatar.visibility = View.VISIBLE
            // 更新头像
            loadAvatar(memberAvatar, userDTO.avatar)
            // 更新内容
            memberName.gravity = Gravity.START
            memberName.text = userDTO.name
        }
        // Both binding paths render selection with the same two branches, so a change to one must
        // be mirrored in the other.
        if (item.isSelected) {
            holder.itemView.background = createSelectedBackground(colorIndex)
            memberName.setTextColor(ColorUtil.opaqueColor(colorIndex))
        } else {
            holder.itemView.background = createDefaultBackground()
            memberName.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    override fun convert(holder: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        if ((item as ItemMemberNode).isSelected) {
            holder.itemView.background = createSelectedBackground(colorIndex)
            holder.getView<TextView>(R.id.tv_member_name)
                .setTextColor(ColorUtil.opaqueColor(colorIndex))
        } else {
            holder.itemView.background = createDefaultBackground()
            holder.getView<TextView>(R.id.tv_member_name)
                .setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    private fun loadAvatar(imageView: ImageView, avatar: String) {
        // Avatar images are circle-cropped and cached on disk, and a failed load shows the round
        // default avatar.
        Glide.with(context).load(avatar).error(R.drawable.icon_default_avatar_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL).apply(
            RequestOptions.circleCropTransform()
        ).into(imageView)
    }

    private fun createSelectedBackground(color: Int): Drawable {
        return GradientDrawable().also { drawable ->
            drawable.cornerRadius = DensityUtils.dp2px(context, 4F).toFloat()
            // The selected fill is the same color at alpha factor 0.15, with 4 dp corners matching
            // the default background.
            drawable.setColor(ColorUtil.withAlpha(color, 0.15F))
        }
    }

    private fun createDefaultBackground(): Drawable {
        return GradientDrawable().also { drawable ->
            drawable.cornerRadius = DensityUtils.dp2px(context, 4F).toFloat()
            drawable.setColor(ContextCompat.getColor(context, R.color.text_color_030E2C_4))
        }
    }
}
