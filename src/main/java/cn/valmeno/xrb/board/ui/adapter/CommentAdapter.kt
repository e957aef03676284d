/*
 * Binds each comment row: a circle-cropped avatar, the author name, a relative creation time, the
 * rich content text and, when the comment replies to another, a quoted parent block. convert runs
 * these steps in order, and both text steps read the shared highlightColor field. Both text views
 * get LinkMovementMethod so any clickable spans in the built text react to taps. Taps on the
 * operate icon reach the adapter's child-click listener.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.TextView

import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.RoundImageView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.CardCommentVO
import cn.valmeno.xrb.board.ui.domain.ParentCommentVO
import cn.valmeno.xrb.board.ui.helper.CommentSpanHelper

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommentAdapter constructor(
        serviceToken: String, list: MutableList<CardCommentVO>? = null) :
        BaseQuickAdapter<CardCommentVO, BaseViewHolder>(R.layout.item_comment_view, list),
    LoadMoreModule {
    /**
     * Used by every rich text build and by the quote bar tint. setHighlightColor replaces the init
     * value, but rows already on screen keep the old color until they are bound again.
     */
    private var highlightColor: Int = 0

    init {
        addChildClickViewIds(R.id.iv_operate)
        highlightColor = 16766542
    }

    interface ItemActionListener
    /**
     * 设置操作回调
     * @param listener 回调
     */
    fun setActionListener(listener: ItemActionListener?) {}

    /**
     * 绑定评论内容
     * @param holder holder
     * @param vo vo
     */
    private fun bindContent(holder: BaseViewHolder, vo: CardCommentVO) {
        val view = holder.getView<TextView>(R.id.tv_content)
        val content = vo.content
        // The content, its parsed link result, highlightColor and 0.45f go to CommentSpanHelper.
        // The quote path passes the same values plus an extra grey text color.
        val spannableStringBuilder =
            CommentSpanHelper.buildRichText(
                highlightColor, content, vo.parserLinkResult, 0.45f)
        view.movementMethod = LinkMovementMethod.getInstance()
        view.text = spannableStringBuilder
    }

    fun setHighlightColor(highlightColor: Int) {
        this.highlightColor = highlightColor
    }

    /**
     * 绑定数据
     *
     * @param helper 视图
     * @param item 数据
     */
    override fun convert(helper: BaseViewHolder, item: CardCommentVO) {
        val view = helper.getView<ImageView>(R.id.iv_avatar)
        loadAvatar(view, item)
        helper.setText(R.id.tv_name, item.user.name)
        helper.getView<TextView>(R.id.tv_time).text = DateUtil.formatRecentDateTime(item.gmtCreate)
        bindContent(helper, item)
        bindQuote(helper, item.parentComment)
    }

    /**
     * 绑定引用评论
     * @param holder holder
     * @param vo vo
     */
    private fun bindQuote(holder: BaseViewHolder, vo: ParentCommentVO?) {
        // Rows are recycled, so a row with no parent must hide the quote block explicitly, or a
        // previous comment's quote would stay visible. The non-null path below makes the block
        // visible again.
        vo ?: let {
            holder.setGone(R.id.ll_quote_comment, true)
            return
        }
        val verticalLine = holder.getView<RoundImageView>(R.id.vertical_line)
        verticalLine.setBackgroundColor(ColorUtil.withAlpha(highlightColor, 0.25f))
        holder.setGone(R.id.ll_quote_comment, false)
        // The quote reads as the author name, a full-width colon, then either the rich parent
        // content or the fixed text 此评论已删除 when the parent content is null. append takes either
        // result as a CharSequence.
        val spannedBuilder = SpannableStringBuilder(vo.user.name + "："
        )

        val spannableStringBuilder =
            vo.content?.let {
                CommentSpanHelper.buildRichText(
                    highlightColor,
                    it,
                    vo.parserLinkResult,
                    0.45f, Color.parseColor("#8D92A0"))
            }
                ?: "此评论已删除"

        spannedBuilder.append(spannableStringBuilder)
        val view = holder.getView<TextView>(R.id.quote_comment)
        view.movementMethod = LinkMovementMethod.getInstance()
        view.text = spannedBuilder
    }

    /**
     * 加载头像
     */
    private fun loadAvatar(view: ImageView, vo: CardCommentVO) {
        val user = vo.user
        // Logged-out accounts get the local logout picture with disk caching off. Other users load
        // their avatar with resource caching and fall back to the default round icon on error. The
        // early return keeps a second request from replacing the first.
        if (user.isLogoutAccount) {
            Glide.with(context)
                    .load(R.drawable.icon_user_logout_profile_photo)
                    .error(R.drawable.icon_user_logout_profile_photo)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(view)
            return
        }
        Glide.with(context)
                .load(user.avatar)
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(view)
    }
}
