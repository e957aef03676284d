/*
 * Binds NoticeDTO items to item_notification_view rows in a BaseQuickAdapter list with load-more
 * support. A full bind sets the unread dot, avatar, top and center texts and the formatted
 * creation time. A bind with payloads only toggles the unread dot, so a read-state change can
 * refresh a row without reloading its avatar. Avatars are a fixed bell icon, a logged-out
 * placeholder, or the operator's image loaded by Glide from its URL.
 */
package cn.valmeno.xrb.notification

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.notification.sdk.NoticeDTO
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NotificationAdapter(data: MutableList<NoticeDTO>? = null) :
    BaseQuickAdapter<NoticeDTO, BaseViewHolder>(R.layout.item_notification_view, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: NoticeDTO, payloads: List<Any>) {
        holder.setGone(R.id.iv_unread, item.isRead)
    }

    override fun convert(holder: BaseViewHolder, item: NoticeDTO) {
        val avatar = holder.getView<ImageView>(R.id.iv_avatar)
        val topText = holder.getView<TextView>(R.id.tv_top_record)
        val centerText = holder.getView<TextView>(R.id.tv_center_name)
        val time = holder.getView<TextView>(R.id.tv_time)
        holder.setGone(R.id.iv_unread, item.isRead)

        loadAvatar(item, avatar)

        topText.text = item.topContent
        // The layout params are edited in place, and rows are recycled, so each bind must add or
        // remove CENTER_VERTICAL explicitly so that no rule is left over from a previous item.
        val lps = holder.getView<LinearLayout>(R.id.ll_right_content).layoutParams as RelativeLayout.LayoutParams
        if (item.centerContent.isNullOrEmpty()) {
            lps.addRule(RelativeLayout.CENTER_VERTICAL)
            centerText.visibility = View.GONE
        } else {
            lps.removeRule(RelativeLayout.CENTER_VERTICAL)
            centerText.visibility = View.VISIBLE
            centerText.text = item.centerContent
        }
        time.text = DateUtil.formatRecentDate(item.gmtCreate)
    }

    private fun loadAvatar(item: NoticeDTO, avatar: ImageView) {
        // These four types show the bell icon without a network load; all are types whose
        // operation text NoticeParser builds without the operator name.
        if (item.operationType == 217
            || item.operationType == 20
            || item.operationType == 301
            || item.operationType == 233
        ) {
            avatar.setImageResource(R.drawable.icon_bell_remind)
            return
        }
        if (item.isLogoutAccount) {
            // The bundled logged-out image skips the disk cache, while the remote avatar is cached
            // with ALL and falls back to the default round icon on error; both are circle-cropped.
            Glide.with(context).load(R.drawable.icon_user_logout_profile_photo)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.circleCropTransform())
                .into(avatar)
        } else {
            Glide.with(context).load(item.operationAvatarUrl)
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(avatar)
        }
    }
}
