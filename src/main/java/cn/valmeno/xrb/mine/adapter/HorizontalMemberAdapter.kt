/*
 * Avatar adapter for a horizontal list of users. onCreateDefViewHolder shrinks every inflated row
 * and its avatar ImageView to a fixed 20dp square once, when the holder is created. convert then
 * hides the omit label and hands each user's avatar URL to Glide for loading into that resized
 * view.
 */
package cn.valmeno.xrb.mine.adapter

import android.view.ViewGroup
import android.widget.ImageView

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.user.sdk.UserDTO

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 横向的滚动列表 用于展示用户头像
 */
class HorizontalMemberAdapter @JvmOverloads constructor(list: MutableList<UserDTO>? = null) :
    BaseQuickAdapter<UserDTO, BaseViewHolder>(R.layout.mine_item_member_avatar, list) {
    override fun convert(helper: BaseViewHolder, item: UserDTO) {
        // The omit label belongs to the shared item layout and is hidden on every row this adapter
        // binds.
        helper.setGone(R.id.tv_omit, true)
        loadAvatar(item, helper.getView(R.id.iv_avatar))
    }


    /**
     * Sizing is done here rather than in convert so recycled holders keep the 20dp size without
     * resetting it on each bind; the layout's own height and width for these views are overridden.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)
        val itemView = baseViewHolder.itemView
        itemView.layoutParams.height = DensityUtils.dp2px(context, 20f)
        val imageView = baseViewHolder.getView<ImageView>(R.id.iv_avatar)
        imageView?.apply {
            layoutParams.height = DensityUtils.dp2px(context, 20f)
            layoutParams.width = DensityUtils.dp2px(context, 20f)
        }
        return baseViewHolder
    }


    private fun loadAvatar(dto: UserDTO, ivTag: ImageView) {
        // The application context ties the request to the app rather than to a screen's lifecycle.
        // A failed load shows the default round avatar, the circle crop matches that round shape,
        // and ALL caches both the source and the transformed image on disk.
        Glide.with(context.applicationContext)
            .load(dto.avatar)
            .error(R.drawable.icon_default_avatar_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(RequestOptions.circleCropTransform())
            .into(ivTag)
    }
}
