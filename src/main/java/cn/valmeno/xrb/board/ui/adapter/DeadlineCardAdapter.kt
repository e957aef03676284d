/*
 * Shows cards with deadlines in a fixed-width grid: the title, the labels, a deadline line with
 * icons, and the board and aisle names. Each holder gets its width from GridLayoutCalculator when
 * it is created. Labels are looked up on a background thread and cached per board. The card id
 * stored in the label view's tag lets a late result be dropped once the view has been recycled for
 * another card.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.KBUISingleFloatTextView
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 即将到期Adapter
 */
class DeadlineCardAdapter(
    list: MutableList<ComplexCardDTO>? = null,
    private val serviceToken: String
) : BaseQuickAdapter<ComplexCardDTO, BaseViewHolder>(R.layout.item_card_deadline_view, list) {

    /**
     * Resolved through ServiceRouter with serviceToken on first use. That first use only happens
     * inside loadLabels, on the background thread.
     */
    private val dbOperationServiceLazy = lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    /**
     * Keyed by board id, then label id. Entries are added only for labels the database returned,
     * so a missing label id is looked up again on every bind.
     */
    private val labelCache = hashMapOf<String, MutableMap<String, BoardLabelDTO>>()

    override fun createBaseViewHolder(view: View): BaseViewHolder {
        val viewHolder = super.createBaseViewHolder(view)
        val itemView = viewHolder.itemView
        setItemWidth(itemView)
        viewHolder.getView<TextView>(R.id.tv_board_name).maxWidth = itemWidth / 2
        return viewHolder
    }

    private fun setItemWidth(view: View) {
        val width = itemWidth
        val params = view.layoutParams
        params.width = width
        view.layoutParams = params
    }

    /**
     * Recomputed on every read rather than stored. Both the row width and the half-width
     * board-name cap use it.
     */
    private val itemWidth: Int
        get() {
            return GridLayoutCalculator.getFixedItemWidth(context)
        }

    private fun bindTimeInfo(holder: BaseViewHolder, dto: ComplexCardDTO) {
        val endDate = dto.gmtDeadline
        val delta = DateUtil.getDayOffsets(endDate)
        val dayDelta = delta[0]
        val monthDelta = delta[1]
        var colorId: Int
        // The day delta is checked first, then the month delta, and only then the raw time.
        // Example: day delta 2 gives the default color and day delta -1 gives overdue. With day
        // delta 0 and month delta -1, a deadline 20 hours away (within the 86,400,000 ms limit)
        // gives the soon color, while 30 hours away gives the default color.
        colorId = when {
            dayDelta > 0 -> {
                // 时间设为默认色
                R.color.text_color_030E2C_45
            }
            dayDelta < 0 -> {
                // 时间设为逾期色
                R.color.deadline_overdue_color
            }
            monthDelta <= -1 -> {
                // 24小时之内到期设为即将到期色，否则为默认色
                if (endDate - AppContext.getCurrentTime() <= 1000 * 60 * 60 * 24) {
                    R.color.deadline_soon_overdue_color
                } else {
                    R.color.text_color_030E2C_45
                }
            }
            monthDelta >= 1 -> {
                // 时间设为逾期色
                R.color.deadline_overdue_color
            }
            // This branch is reached only when both deltas are 0. A deadline 3 hours ahead gives
            // the soon color. One 3 hours past, or exactly now, falls to the overdue branch.
            AppContext.getCurrentTime() - endDate < 0 -> {
                // 时间为结束时间之前，时间设为即将到期色
                R.color.deadline_soon_overdue_color
            }
            else -> {
                // 其它情况
                R.color.deadline_overdue_color
            }
        }
        val deadlineTextColor = ContextCompat.getColor(context, colorId)
        val drawable = context.resources.getDrawable(R.drawable.icon_card_time, null)
        drawable?.apply {
            setColorFilter(deadlineTextColor, PorterDuff.Mode.SRC_ATOP)
        }
        val builder = SpannableStringBuilder()
        // The line is laid out as a tinted clock icon, the relative date, then the optional remind
        // and repeat icons. The color span starts after the first icon, so only the date text is
        // tinted.
        appendIcon(builder, drawable!!, 0, DensityUtils.dp2px(context, 2f))
        val infoStart = builder.length
        builder.append(DateUtil.formatRelativeDate(endDate))
        builder.setSpan(
            ForegroundColorSpan(deadlineTextColor), infoStart, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A remindMinutes of 0 or more adds the remind icon. Any repeatMethod other than "never"
        // adds the repeat icon.
        if (dto.remindMinutes >= 0) {
            val drawableRemain = context.resources.getDrawable(R.drawable.icon_card_remind, null)
            appendIcon(
                builder, drawableRemain!!, DensityUtils.dp2px(context, 4f),
                DensityUtils.dp2px(context, 2f))
        }
        if (dto.repeatMethod != "never") {
            val drawableRepeat = context.resources.getDrawable(R.drawable.icon_card_repeat, null)
            appendIcon(
                builder, drawableRepeat!!, DensityUtils.dp2px(context, 4f),
                DensityUtils.dp2px(context, 2f))
        }
        holder.getView<TextView>(R.id.tv_base_info).text = builder
    }

    private fun bindLabels(holder: BaseViewHolder, dto: ComplexCardDTO) {
        val singleFloatTextView: KBUISingleFloatTextView = holder.getView<KBUISingleFloatTextView>(
            R.id.tv_card_label)
        val labelIds = dto.labelIds
        if (labelIds.isNullOrEmpty()) {
            singleFloatTextView.visibility = View.GONE
            return
        }
        singleFloatTextView.visibility = View.VISIBLE
        // Marks which card this recycled view currently shows. The async callback compares it
        // before drawing.
        singleFloatTextView.tag = dto.id
        val boardId = dto.boardId
        loadLabels(
            boardId!!,
            labelIds,
            object : ResultListener<List<BoardLabelDTO>>() {
                override
                fun onResult(obj: List<BoardLabelDTO>) {
                    // An empty result, or a view now bound to another card, hides the label strip
                    // instead of drawing labels for the wrong card.
                    if (obj.isEmpty()) {
                        singleFloatTextView.visibility = View.GONE
                        return
                    }
                    if (singleFloatTextView.tag == null || singleFloatTextView.tag != dto.id) {
                        singleFloatTextView.visibility = View.GONE
                        return
                    }
                    val labels = mutableListOf<Pair<String, Int>>()
                    // A null label name becomes an empty string. The view receives the padded item
                    // width before the name and color pairs.
                    obj.forEach { label -> labels.add(Pair(label.name ?: "", label.color)) }
                    singleFloatTextView.visibility = View.VISIBLE
                    val totalWidth: Int =
                        GridLayoutCalculator.getItemWidthWithPadding(context)
                    singleFloatTextView.setTotalWidth(totalWidth)
                    singleFloatTextView.setLabels(labels)
                }
            })
    }

    private fun bindBoardInfo(holder: BaseViewHolder, dto: ComplexCardDTO) {
        holder.setText(R.id.tv_board_name, dto.boardName)
        holder.setText(R.id.tv_aisle_name, dto.aisleName)
    }

    override fun convert(helper: BaseViewHolder, item: ComplexCardDTO) {
        // 1.卡片标题
        helper.setText(R.id.tv_card_name, item.name)
        // 2.设置关联标签
        bindLabels(helper, item)
        // 3.设置截止时间
        bindTimeInfo(helper, item)
        // 4.设置看板名称
        bindBoardInfo(helper, item)
    }

    private fun appendIcon(
        builder: SpannableStringBuilder, drawable: Drawable, marginLeft: Int, marginRight: Int,
    ) {
        val start = builder.length
        // The 6-character placeholder is covered by the image span from start to start + 6, so the
        // text and the count must change together. Bounds use the intrinsic size, and the margins
        // are pixels from dp2px.
        builder.append("[icon]")
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        builder.setSpan(
            com.qmuiteam.qmui.span.QMUIMarginImageSpan(
                drawable, -100, marginLeft, marginRight),
            start, start + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    // 在后台线程加载标签并缓存
    private fun loadLabels(
        boardId: String, labelIds: List<String>,
        callback: ResultListener<List<BoardLabelDTO>>,
    ) {
        val threadCallback = ThreadCallback(callback)
        ThreadHelper.executeOnNamedThread(
            "get_card_label",
            Runnable {
                val labels = mutableListOf<BoardLabelDTO>()
                // For each id: if the board has no map yet, an empty one is stored and this id is
                // fetched. Later ids find that map and either hit the cache or fetch and store.
                // Example: ids [a, b] on an empty cache fetch a, then b. A second bind of the card
                // reads both from the cache. Ids the database does not find are skipped, so the
                // result can be shorter than labelIds.
                for (labelId in labelIds) {
                    val boardLabelMap = labelCache[boardId]
                    if (boardLabelMap == null) {
                        val newLabelMap = hashMapOf<String, BoardLabelDTO>()
                        labelCache[boardId] = newLabelMap
                        val boardLabel =
                            dbOperationService.findBoardLabel(
                                boardId,
                                labelId)
                        if (boardLabel != null) {
                            newLabelMap[labelId] = boardLabel
                            labels.add(boardLabel)
                        }
                        continue
                    }
                    val boardLabel = boardLabelMap[labelId]
                    if (boardLabel != null) {
                        labels.add(boardLabel)
                        continue
                    }
                    val boardLabel1 =
                        dbOperationService.findBoardLabel(
                            boardId,
                            labelId)
                    if (boardLabel1 != null) {
                        boardLabelMap[labelId] = boardLabel1
                        labels.add(boardLabel1)
                    }
                }
                threadCallback.onResult(labels)
            })
    }

    private val dbOperationService: BoardDbOperationService by dbOperationServiceLazy
}
