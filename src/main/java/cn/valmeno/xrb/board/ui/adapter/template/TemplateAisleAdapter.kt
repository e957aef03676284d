/*
 * Binds template cards in a board aisle list, each into one shared card layout: a cover image, the
 * name, a status line of colored date text plus icons, and a label strip, with the avatar list
 * always hidden. convert runs bindCover, bindName, bindBaseInfo and bindLabels in turn, and the
 * last two report whether they showed anything. bindBaseInfo builds one SpannableStringBuilder and
 * threads a visible flag through appendIcon, so each icon gets leading space only when something
 * precedes it. Cover width comes from a lazily computed grid content width, and cover height
 * scales from the attachment's size within fixed limits.
 */
package cn.valmeno.xrb.board.ui.adapter.template

import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.KBUISingleFloatTextView
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.template.TemplateCardVO

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.span.QMUIMarginImageSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.http.kanban.model.CheckItemTemplate

/**
 * 看板 模板分组 卡片列表适配器
 *
 */
class TemplateAisleAdapter @JvmOverloads constructor(
    list: MutableList<TemplateCardVO>? = null
) : BaseQuickAdapter<TemplateCardVO, BaseViewHolder>(
    R.layout.item_board_detail_card_view, list
) {

    /**
     * Lazily computed once per adapter from the application context; every cover is set to this
     * width and its height is scaled against it.
     */
    private val maxCoverWidth by lazy { GridLayoutCalculator.getContentWidth(AppContext.app) }

    private val textPaint by lazy {
        ColorUtil.getPaint().apply {
            textSize = DensityUtils.dp2px(AppContext.app, 12f).toFloat()
        }
    }

    override fun convert(helper: BaseViewHolder, item: TemplateCardVO) {
        bindCover(helper, item)
        bindName(helper, item)
        val showBaseInfo = bindBaseInfo(helper, item)
        val showLabel = bindLabels(helper, item)
        setInfoVisible(helper, showBaseInfo || showLabel)
        // 隐藏头像列表
        val rvAvatar = helper.getView<RecyclerView>(R.id.rv_avatar)
        // The shared card layout has an avatar list, which this adapter always hides.
        rvAvatar.visibility = View.GONE
    }

    /**
     * 绑定名称
     */
    private fun bindName(holder: BaseViewHolder, cardVO: TemplateCardVO) {
        val cardName = holder.getView<TextView>(R.id.tv_card_name)
        if (cardVO.isCompleted) { // 标记为完成时，名称置灰
            cardName.setTextColor(
                ContextCompat.getColor(cardName.context, R.color.text_color_030E2C_45)
            )
        } else {
            cardName.setTextColor(
                ContextCompat.getColor(cardName.context, R.color.text_color_030E2C_85)
            )
        }
        cardName.text = cardVO.name
    }

    /**
     * 绑定基础信息
     * @return 是否展示
     */
    private fun bindBaseInfo(holder: BaseViewHolder, cardVO: TemplateCardVO): Boolean {
        val llBaseInfo = holder.getView<TextView>(R.id.tv_base_info)
        val spanStringBuilder = SpannableStringBuilder() // 用于富文本

        var visible = false
        // Default color when no status text is added, and for deadlines far enough ahead.
        var typeColor = R.color.text_color_030E2C_45 // 灰色 #030E2C 45%

        if (cardVO.isCompleted) { // 显示已完成标记时，不展示截止时间
            visible = true
            typeColor = R.color.card_completed_color
            spanStringBuilder.append("已完成")
        } else if (cardVO.gmtDeadline > 0) { // 设置了截止时间
            visible = true
            val gmtDeadline = cardVO.gmtDeadline
            spanStringBuilder.append(DateUtil.formatRelativeDate(gmtDeadline))
            // getDayOffsets returns two values: a type sign that is checked first, and a day
            // offset that is consulted only when the type is 0.
            val list = DateUtil.getDayOffsets(gmtDeadline)
            val offsetType = list[0]
            val dayOffset = list[1]
            when {
                offsetType > 0 -> typeColor = R.color.text_color_030E2C_45 // 未开始
                offsetType < 0 -> typeColor = R.color.deadline_overdue_color // 过期
                // On the deadline's own day the exact time decides: a deadline at or before now is
                // overdue, and a later one gets the soon color.
                dayOffset == 0 -> { // 当天
                    val now = AppContext.getCurrentTime()
                    typeColor = when {
                        gmtDeadline - now <= 0 // 截止时间不晚于当前时间，代表逾期
                        -> R.color.deadline_overdue_color
                        else -> R.color.deadline_soon_overdue_color // 展示截止状态
                    }
                }
                dayOffset >= 1 -> typeColor = R.color.deadline_overdue_color // 逾期
                dayOffset <= -1 -> { // 提前
                    // Example: a deadline 20 hours away is within DAY_IN_MILLIS (86,400,000 ms),
                    // so it gets the soon color, while one 30 hours away stays gray.
                    typeColor = if (gmtDeadline - AppContext.getCurrentTime() <= DateUtils.DAY_IN_MILLIS) { // 距截止不足一天
                        R.color.deadline_soon_overdue_color
                    } else {
                        R.color.text_color_030E2C_45
                    }
                }
            }
        }
        // The color span covers only the status text written so far; because it is exclusive at
        // both ends, icons and counts appended later keep the default text color.
        spanStringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, typeColor)),
            0, spanStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        if (cardVO.isWatched) { // 是否关注
            val drawable = context.resources.getDrawable(R.drawable.icon_eye_open)
            // visible is passed before it is set, so this icon gets a leading gap only if status
            // text or an earlier icon precedes it.
            appendIcon(spanStringBuilder, drawable, visible, null)
            visible = true
        }

        if (!cardVO.description.isNullOrBlank()) { // 描述
            val drawable = context.resources.getDrawable(R.drawable.icon_desc)
            appendIcon(spanStringBuilder, drawable, visible, null)
            visible = true
        }

        val todoLists = cardVO.todoLists
        if (!todoLists.isNullOrEmpty()) {
            val checkItems = arrayListOf<CheckItemTemplate>()
            todoLists.forEach { todoList ->
                todoList.checkItems?.let { list ->
                    checkItems.addAll(list)
                }
            }

            val todoNum = intArrayOf(0, 0) // 完成数量，总数量
            checkItems.let { items ->
                if (items.isNotEmpty()) {
                    todoNum[1] = items.size
                    items.forEach {
                        // Status 1 is counted as done; for example, 5 items with 3 at status 1
                        // append "3/5".
                        if (it.status == 1) {
                            todoNum[0] += 1 // 已完成数量
                        }
                    }
                }
            }

            if (todoNum[1] > 0) { // 有checkItem的才统计
                val drawable = context.resources.getDrawable(R.drawable.icon_todo, null)
                appendIcon(spanStringBuilder, drawable, visible, "${todoNum[0]}/${todoNum[1]}")
                visible = true
            }
        }

        if (!cardVO.attachments.isNullOrEmpty()) { // 只要存在附件，就显示
            val drawable = context.resources.getDrawable(R.drawable.icon_attachment)
            // The count is the number of attachments, which includes the cover image when the
            // cover is one of them.
            appendIcon(spanStringBuilder, drawable, visible, cardVO.attachments.size.toString())
            visible = true
        }

        // The text view is hidden when no status, icon or count was added, and the return value
        // reports the same flag to convert.
        llBaseInfo.text = spanStringBuilder
        if (visible) {
            llBaseInfo.visibility = View.VISIBLE
        } else {
            llBaseInfo.visibility = View.GONE
        }
        return visible
    }

    /**
     * 绑定封面
     */
    private fun bindCover(helper: BaseViewHolder, cardVO: TemplateCardVO) {
        val ivCover = helper.getView<ImageView>(R.id.iv_card_cover)
        // Hidden first so a recycled holder never keeps a previous card's cover; the view is shown
        // again only when a matching attachment is found.
        ivCover.visibility = View.GONE

        val coverId = cardVO.coverId
        if (coverId.isEmpty()) { // 没有封面
            return
        }

        // The cover is found by matching coverId against attachment ids; with null attachments or
        // no match, the image stays hidden.
        cardVO.attachments?.let { list ->
            var attachment: Attachment? = null
            for (item in list) {
                if (item.id == cardVO.coverId) {
                    attachment = item
                    break
                }
            }

            if (attachment != null) { // 找到封面
                ivCover.visibility = View.VISIBLE
                setCoverSize(ivCover, attachment.width, attachment.height)
                loadCover(ivCover, attachment.url)
            }
        }
    }

    /**
     * 绑定标签
     */
    private fun bindLabels(helper: BaseViewHolder, cardVO: TemplateCardVO): Boolean {
        val labelListView = helper.getView<KBUISingleFloatTextView>(R.id.tv_card_label)
        var visible = false
        // Null and empty label lists both hide the label view and return false.
        if (cardVO.labels == null) {
            labelListView.visibility = View.GONE
        } else if (cardVO.labels!!.isEmpty()) {
            labelListView.visibility = View.GONE
        } else {
            labelListView.visibility = View.VISIBLE
            // Width available for labels is the screen width minus 60 dp and 26 dp on phones, e.g.
            // 1080 px at density 3 gives 1080 − 180 − 78 = 822 px; tablets use 316 dp minus 26 dp
            // instead.
            var contentWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 60f)
            contentWidth -= DensityUtils.dp2px(context, 26f)
            if (DeviceUtils.isTablet(context)) {
                contentWidth = DensityUtils.dp2px(context, 316f) - DensityUtils.dp2px(context, 26f)
            }
            val labels = ArrayList<Pair<String, Int>>(cardVO.labels!!.size)
            for (label in cardVO.labels!!) {
                // Each label becomes a name-to-color pair, with its color converted by toInt().
                labels.add(label.name to label.color.toInt())
            }

            labelListView.visibility = View.VISIBLE
            visible = true
            labelListView.setTotalWidth(contentWidth)
            labelListView.setLabels(labels)
        }
        return visible
    }

    /**
     * 已废弃，空实现
     */
    private fun setInfoVisible(helper: BaseViewHolder, visible: Boolean) {
    }

    /**
     * Appends a drawable as an image span over a placeholder, then any text after it. Callers pass
     * their current visible flag, so the spacing depends on what is already in the builder.
     */
    private fun appendIcon(
        spanStringBuilder: SpannableStringBuilder, drawable: Drawable,
        visible: Boolean, text: String?
    ) {
        // 前面已有内容时，才添加前置间距
        val marginStart = if (visible) QMUIDisplayHelper.dp2px(context, 15) else 0
        // 有文字时，图标后添加间距
        var marginEnd = 0
        if (!text.isNullOrEmpty()) {
            marginEnd = QMUIDisplayHelper.dp2px(context, 4)
        }
        val start = spanStringBuilder.length
        // The placeholder is six characters and the span covers exactly start to start + 6, so the
        // two must change together; the image is drawn in place of the placeholder.
        spanStringBuilder.append("[icon]")
        // Bounds at intrinsic size are required, since an image span draws the drawable at its
        // bounds.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spanStringBuilder.setSpan(
            QMUIMarginImageSpan(
                drawable,
                -100,
                marginStart,
                marginEnd
            ),
            start, start + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        if (!TextUtils.isEmpty(text)) {
            spanStringBuilder.append(text)
        }
    }

    /**
     * 设置封面的大小
     */
    private fun setCoverSize(ivCover: View, width: Int, height: Int) {
        val layoutParams = ivCover.layoutParams
        val minHeight = DensityUtils.dp2px(context, 16f)
        val maxHeight = DensityUtils.dp2px(context, 180f)
        // This is the height the image would have at the full cover width. With a zero width, the
        // double division gives Infinity or NaN rather than throwing, and the first branch then
        // applies.
        val scaleHeight = maxCoverWidth * 1.0 / width * height
        if (height <= 0 || width <= 0) {
            layoutParams.height = minHeight
        } else if (scaleHeight < minHeight) { // 图片太小
            layoutParams.height = minHeight
        } else if (scaleHeight > maxHeight) { // 图片较大
            layoutParams.height = maxHeight
        } else { // 以图片高度显示
            // Example: a cover width of 1000 px and a 2000 × 601 image give 300.5, which adding
            // 0.5 rounds to 301, if that lies between 16 dp and 180 dp in pixels.
            layoutParams.height = (scaleHeight + 0.5).toInt()
        }
        layoutParams.width = maxCoverWidth
        ivCover.layoutParams = layoutParams
    }

    /**
     * 加载封面
     */
    private fun loadCover(imageView: ImageView, url: String) {
        // Covers are center-cropped before the 4 dp corner rounding, so the corners apply to the
        // cropped size; the same default image shows while loading and on failure.
        Glide.with(context).load(url).placeholder(R.drawable.icon_default_spuare_round_corner_10)
            .error(R.drawable.icon_default_spuare_round_corner_10)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(DensityUtils.dp2px(context, 4f))
            ).into(imageView)
    }
}
