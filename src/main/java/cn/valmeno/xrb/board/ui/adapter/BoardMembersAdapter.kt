/*
 * Binds board members to avatar cells. Admins and observers get a role badge. Two placeholder
 * entries, keyed by accountId "plus" and "delete", show add and delete icons instead of a user.
 * The companion works out the member grid's column count from device type and orientation.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.view.View
import android.widget.ImageView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.user.sdk.UserDTO
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardMembersAdapter(dataList: MutableList<UserDTO>? = null) :
    BaseQuickAdapter<UserDTO, BaseViewHolder>(R.layout.item_member_view, dataList) {


    override fun convert(helper: BaseViewHolder, item: UserDTO) {
        val ivTag = helper.getView<ImageView>(R.id.iv_member_tag)
        // Only admin and observer get a badge; the image below is set even when the badge is
        // hidden.
        ivTag.visibility =
            if (item.role != "admin" && item.role != "observer") View.GONE else View.VISIBLE
        ivTag.setImageResource(
            if (item.role == "admin") {
                R.drawable.icon_board_admin
            } else {
                R.drawable.icon_board_observer
            }
        )
        val ivAvatar = helper.getView<ImageView>(R.id.iv_avatar)
        // Clearing any pending load first stops a recycled view from receiving an earlier member's
        // avatar over the placeholder icon.
        Glide.with(context.applicationContext).clear(ivAvatar)
        when (item.accountId) {
            "plus" -> {
                ivAvatar.setImageResource(R.drawable.icon_add_member)
                helper.setText(R.id.tv_name, "添加成员")
                return
            }
            "delete" -> {
                ivAvatar.setImageResource(R.drawable.icon_delete_member)
                helper.setText(R.id.tv_name, "删除成员")
                return
            }
            else -> {
                // Avatars are circle-cropped and fall back to the default round avatar if loading
                // fails.
                Glide.with(context.applicationContext)
                    .load(item.avatar)
                    .error(R.drawable.icon_default_avatar_round)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(ivAvatar)
                helper.setText(R.id.tv_name, item.name)
            }
        }
    }

    companion object {

        @JvmStatic
        fun getSpanCount(mContext: Context): Int {
            val isPad = DeviceUtils.isTablet(mContext)
            if (!isPad) {
                return 4
            }
            val orientation = mContext.resources.configuration.orientation
            if (ORIENTATION_PORTRAIT == orientation) {
                return 6
            }
            val spacing = DensityUtils.dp2px(mContext, 12f)
            val screenPair = DensityUtils.getScreenSize(mContext)
            val (width, height) = if (ORIENTATION_PORTRAIT == orientation) {
                Pair(screenPair.x, screenPair.y)
            } else {
                Pair(screenPair.y, screenPair.x)
            }

            val iRowCount = 6
            val horizontalSpanCount = iRowCount + 1
            val horizontalSpacing = spacing * horizontalSpanCount
            val unitWidth = (width - horizontalSpacing) / iRowCount
            return (height - horizontalSpacing) / unitWidth
        }
    }
}
