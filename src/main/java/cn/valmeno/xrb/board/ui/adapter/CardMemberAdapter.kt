/*
 * Lists card members. Two group entries, keyed by accountId "card_member" and "board_member", show
 * a fixed group icon and the name followed by the number field in parentheses. Other users show
 * their name and a circle-cropped avatar loaded from their avatar field, with a default fallback
 * on error. The state icon is hidden on every row.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.widget.ImageView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.UserVO
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CardMemberAdapter(userList: MutableList<UserVO>? = null) : BaseQuickAdapter<UserVO, BaseViewHolder>(
    R.layout.item_member_info, userList
) {
    override fun convert(helper: BaseViewHolder, item: UserVO) {
        helper.setGone(R.id.iv_state, true)
        val ivAvatar = helper.getView<ImageView>(R.id.iv_avatar)
        // Each group branch returns early after loading its icon. All three branches load through
        // Glide into the same avatar view, so a recycled row's earlier request is replaced.
        when (item.accountId) {
            "card_member" -> {
                // Example: name A with number 5 is shown as A(5).
                helper.setText(R.id.tv_user_name, item.name + "(" + item.number + ")")
                Glide.with(context)
                    .load(R.drawable.icon_at_all_card)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(helper.getView<ImageView>(R.id.iv_avatar))
                return
            }
            "board_member" -> {
                helper.setText(R.id.tv_user_name, item.name + "(" + item.number + ")")
                Glide.with(context)
                    .load(R.drawable.icon_at_all_kanban)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(helper.getView<ImageView>(R.id.iv_avatar))
                return
            }
            else -> {
                helper.setText(R.id.tv_user_name, item.name)
                Glide.with(context)
                    .load(item.avatar)
                    .error(R.drawable.icon_default_avatar_round)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(helper.getView<ImageView>(R.id.iv_avatar))
            }
        }
    }
}
