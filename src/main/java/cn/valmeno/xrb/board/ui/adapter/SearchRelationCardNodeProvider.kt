/*
 * Binds a search-result card node in a node-based RecyclerView adapter. convert runs a fixed chain
 * of binders: it hides the cover, loads labels and member avatars off the main thread, and builds
 * one spannable info line of icons, dates and counts. Each background lookup first sets the target
 * view's tag to the card id, and its callback drops the result when the tag no longer matches, so
 * a recycled row ignores stale data. The item view's tag holds the bound node, which the attach
 * and detach hooks read to add or remove the cover ImageView in the "page_main" image preview map.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.widget.KBUISingleFloatTextView
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.GroupMemberAvatarAdapter
import cn.valmeno.xrb.user.sdk.UserDTO

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.qmuiteam.qmui.span.QMUIMarginImageSpan

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Callable

import kotlin.Pair

/**
 * serviceToken selects the BoardDbOperationService instance. tintColorRes is passed through
 * ColorUtil.opaqueColor to give the checked tint of the checkbox.
 */
open class SearchRelationCardNodeProvider(
    val serviceToken: String,
    private val tintColorRes: Int,
) : BaseNodeProvider() {

    @ColorInt
    fun resolveColor(@androidx.annotation.ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * Calling an open method from init means a subclass override runs before that subclass's own
     * properties are initialized, so the override must not read them.
     */
    init {
        setupItemChildClicks()
    }

    /**
     * Registering check_box sends taps on it to the adapter's child-click listener instead of the
     * row click. Subclasses override this to register more ids.
     */
    open fun setupItemChildClicks() {
        addChildClickViewIds(R.id.check_box)
    }

    /**
     * The adapter picks this provider by this view type, so no other provider in the same adapter
     * may return 1.
     */
    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.item_node_card_info

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder = super.onCreateViewHolder(parent, viewType)
        // The tint and the hidden button row are applied once per created holder, not on every
        // bind, and they persist across recycling.
        setupCheckBox(viewHolder)
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The tag is written at the end of convert, so a view attached before its first bind has
        // no node and registers nothing.
        val dto = holder.itemView.tag as? ItemCardNode
        if (dto != null) {
            dto.cardDTO?.run {
                this.coverAttachmentDTO?.let {
                    if (FileTypeUtils.isImage(it.type)) {
                        val iv = holder.getView<ImageView>(R.id.iv_card_cover)
                        // The key is the attachment id's hashCode widened to Long. Detach computes
                        // the same key, so each registration is removed by its matching detach.
                        ImagePreviewHelper.getViewMap("page_main").put(it.attachmentId.hashCode().toLong(), iv)
                    }
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val dto = holder.itemView.tag as? ItemCardNode
        if (dto != null) {
            dto.cardDTO?.run {
                this.coverAttachmentDTO?.let {
                    if (FileTypeUtils.isImage(it.type)) {
                        ImagePreviewHelper.getViewMap("page_main").remove(it.attachmentId.hashCode().toLong())
                    }
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: BaseNode) {
        val itemNode = item as ItemCardNode
        val cardDTO = itemNode.cardDTO
        hideCardCover(holder, cardDTO)
        bindLabels(holder, cardDTO)
        bindCardName(holder, cardDTO)
        bindBaseInfo(holder, cardDTO)
        bindMemberAvatars(holder, cardDTO)
        bindBoardInfo(holder, cardDTO)
        // The checked state is set from the node on every bind, so a recycled row never keeps the
        // previous card's check mark.
        holder.getView<AppCompatCheckBox>(R.id.check_box).run { isChecked = itemNode.checked }
        // The tag is set last, after all binders have run, and the attach and detach hooks read
        // it.
        holder.itemView.tag = itemNode
    }

    open fun bindBoardInfo(helper: BaseViewHolder, item: ComplexCardDTO) {
        helper.setText(R.id.tv_board_name, item.boardName)
        helper.setText(R.id.tv_aisle_name, item.aisleName)
    }

    /**
     * isNoticeCompleteDate serves two purposes: it records whether anything has been rendered yet,
     * which gives later icons an 8dp leading gap, and it decides visibility and the return value.
     */
    open fun bindBaseInfo(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
        var tvBaseInfo = holder.getView<TextView>(R.id.tv_base_info)
        tvBaseInfo.visibility = View.GONE
        tvBaseInfo.text = null
        val stringBuilder = SpannableStringBuilder()
        val diff: IntArray
        var colorResFinalDate: Int = R.color.text_color_030E2C_45
        var cardDateDTO = item
        var isNoticeCompleteDate = false
        var isNoticeCompleteDateOverdue: Boolean
        var date: String? = null
        // Completed cards show the completed text in the completed color and skip all deadline
        // checks. The reminder and repeat icons are also suppressed for them.
        if (cardDateDTO.isCompleted) {
            date = "已完成"
            isNoticeCompleteDate = true
            isNoticeCompleteDateOverdue = false
            colorResFinalDate = R.color.card_completed_color
        } else {
            isNoticeCompleteDateOverdue = false
            if (cardDateDTO.gmtDeadline > 0) {
                val noticeDateLong = cardDateDTO.gmtDeadline
                colorResFinalDate = R.color.text_color_030E2C_45
                val finalDate = DateUtil.formatRelativeDate(noticeDateLong)
                diff = DateUtil.getDayOffsets(noticeDateLong)
                // When diff[0] is positive the default grey is kept. When it is negative the
                // overdue color is used. Zero falls through to the finer checks on diff[1].
                if (diff[0] > 0) {
                    isNoticeCompleteDate = true
                    date = finalDate
                } else if (diff[0] < 0) {
                    isNoticeCompleteDate = true
                    colorResFinalDate = R.color.deadline_overdue_color
                    date = finalDate
                } else {
                    isNoticeCompleteDate = true
                    // This flag is only ever true here, for example when diff[1] is 2 or -3 but
                    // not when it is 1. Later it only decides whether the comment count wraps to a
                    // new line.
                    isNoticeCompleteDateOverdue = diff[1] > 1 || diff[1] < -1

                    if (diff[1] == 0) {
                        // When diff[1] is 0 the current time is compared with the deadline. If the
                        // deadline is still ahead the soon color is used, otherwise the overdue
                        // color.
                        val sub = AppContext.getCurrentTime() - noticeDateLong
                        colorResFinalDate =
                            if (sub < 0) R.color.deadline_soon_overdue_color else R.color.deadline_overdue_color
                    } else if (diff[1] >= 1) {
                        //过期
                        colorResFinalDate = R.color.deadline_overdue_color
                    } else if (diff[1] <= -1) {
                        //未过期
                        val dDiff = noticeDateLong - AppContext.getCurrentTime()
                        // The threshold is 86,400,000 ms. For example, a deadline 5 hours ahead
                        // gives dDiff = 18,000,000, which uses the soon color, while one 30 hours
                        // ahead stays grey.
                        colorResFinalDate = if (dDiff <= (1 * 24 * 60 * 60 * 1000L)) {
                            R.color.deadline_soon_overdue_color
                        } else {
                            R.color.text_color_030E2C_45
                        }
                    }
                    date = finalDate
                }
            } else {
                isNoticeCompleteDate = false
                date = null
            }
        }
        if (date != null) {
            var dTextIcon =
                if (item.isCompleted) loadDrawable(R.drawable.icon_card_finished)
                else loadDrawable(R.drawable.icon_card_time)
            // The icon is tinted with the same color as the date text, so both switch together
            // between grey, soon, overdue and completed.
            dTextIcon.setColorFilter(
                resolveColor(colorResFinalDate),
                PorterDuff.Mode.SRC_ATOP
            )
            // The date icon comes first and has no leading gap. isLarge always gives it a 2dp end
            // margin before the date text.
            renderItemInfo(
                stringBuilder,
                dTextIcon,
                isLarge = true
            )
            val startSpan = stringBuilder.length
            stringBuilder.append(date)
            stringBuilder.setSpan(
                ForegroundColorSpan(resolveColor(colorResFinalDate)),
                startSpan,
                stringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 提醒时间
            if (!item.isCompleted && item.remindMinutes >= 0) {
                renderItemInfo(
                    stringBuilder,
                    loadDrawable(R.drawable.icon_card_remind),
                    true,
                    null
                )
            }

            // 循环设置
            if (!item.isCompleted && item.repeatMethod != "never") {
                renderItemInfo(
                    stringBuilder,
                    loadDrawable(R.drawable.icon_card_repeat),
                    true,
                    null
                )
            }
        }
        // 描述
        if (!item.description.isNullOrBlank()) {
            // The description icon gets a leading gap only if a date was already rendered. From
            // here on each block sets the flag so that the next icon is spaced.
            renderItemInfo(
                stringBuilder,
                loadDrawable(R.drawable.icon_card_description),
                isNoticeCompleteDate,
                null
            )
            isNoticeCompleteDate = true
        }
        // 待办事项
        if (item.todoIds?.isNotEmpty() == true) {
            val todos = mutableListOf<CardToDoDTO>()
            item.todoIds?.forEach {
                val atLeastSelectItem = mDbOperationService.listCardToDos(item.id!!, it)
                if (atLeastSelectItem != null) {
                    todos.addAll(atLeastSelectItem)
                }
            }

            var result = intArrayOf(0, 0)
            if (todos.isNotEmpty()) {
                result[1] = todos.size
                var atLeastSelectItem = 0
                todos.forEach {
                    if (it.isComplete) {
                        atLeastSelectItem++
                    }
                }
                result[0] = atLeastSelectItem
            }
            if ((result[1]) > 0) {
                renderItemInfo(
                    stringBuilder,
                    loadDrawable(R.drawable.icon_card_checklist),
                    isNoticeCompleteDate,
                    "${result[0]}/${result[1]}"
                )
                isNoticeCompleteDate = true
            }
        }
        // 关联
        if (item.relations?.isNotEmpty() == true) {
            renderItemInfo(
                stringBuilder,
                loadDrawable(R.drawable.icon_card_associate),
                isNoticeCompleteDate,
                "${item.relations.size}"
            )
            isNoticeCompleteDate = true
        }
        // 附件
        if (item.attachments?.isNotEmpty() == true) {
            renderItemInfo(
                stringBuilder,
                loadDrawable(R.drawable.icon_card_annex),
                isNoticeCompleteDate,
                "${item.attachments?.size}"
            )
            isNoticeCompleteDate = true
        }
        // 评论
        var isCommentNextLine = false
        if (item.commentCount > 0) {
            if (item.isWatched && (!item.description.isNullOrEmpty()) && (!item.todoIds.isNullOrEmpty()) && (!item.attachments.isNullOrEmpty()) && isNoticeCompleteDateOverdue) {
                isCommentNextLine = true
            }
            if (isCommentNextLine) {
                stringBuilder.append("\n")
            }

            renderItemInfo(
                stringBuilder,
                loadDrawable(R.drawable.icon_card_comment),
                !isCommentNextLine && isNoticeCompleteDate,
                if (item.commentCount > 99) "99+" else "${item.commentCount}"
            )
            isNoticeCompleteDate = true
        }
        // The view stays visible only if at least one block was rendered. The return value reports
        // the same thing to callers.
        tvBaseInfo.text = stringBuilder
        if (isNoticeCompleteDate) {
            tvBaseInfo.visibility = View.VISIBLE
        } else {
            tvBaseInfo.visibility = View.GONE
        }
        return isNoticeCompleteDate
    }

    open fun setupCheckBox(baseViewHolder: BaseViewHolder) {
        val checkbox: CheckBox = baseViewHolder.getView(R.id.check_box)
        // The empty state set matches every state, so it must stay last. Otherwise it would shadow
        // the checked entry and the checkbox would always be grey.
        val colorStateList = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(
            ColorUtil.opaqueColor(tintColorRes),
            Color.parseColor("#9C9EB9")
        )
        val myList = ColorStateList(colorStateList, colors)
        CompoundButtonCompat.setButtonTintList(checkbox, myList)
        // The button row in the shared card layout is hidden for search results.
        baseViewHolder.setGone(R.id.ll_btn_root, true)
    }

    open fun bindCardName(holder: BaseViewHolder, item: ComplexCardDTO) {
        var mTvName = holder.getView<TextView>(R.id.tv_card_name)
        mTvName.maxLines = 3
        // Completed cards show their name in the dimmer 45% color, and open cards in the 85%
        // color.
        if (item.isCompleted) {
            mTvName.setTextColor(resolveColor(R.color.text_color_030E2C_45))
        } else {
            mTvName.setTextColor(resolveColor(R.color.text_color_030E2C_85))
        }
        mTvName.text = item.name
    }

    open fun bindLabels(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
        var labelTv = holder.getView<KBUISingleFloatTextView>(R.id.tv_card_label)
        val labels = item.labelIds
        if (labels.isNullOrEmpty()) {
            labelTv.visibility = View.GONE
            // Clearing the tag makes any pending label callback for this recycled view return
            // without drawing.
            labelTv.tag = null
            return false
        }
        // The tag is set before the lookup starts, so the callback can tell whether the view still
        // shows this card.
        labelTv.tag = item.id
        runInBackground("get_card_label", Callable {
            mDbOperationService.listBoardLabels(item.boardId!!, labels)
        }, object : ResultListener<List<BoardLabelDTO>?>() {
            override fun onResult(r: List<BoardLabelDTO>?) {
                // A null or empty result leaves the label view as it was.
                if (r == null || r.isEmpty()) {
                    return
                }
                if (labelTv.tag == null || labelTv.tag != item.id) {
                    return
                }

                val labelStyle: MutableList<Pair<String, Int>> =
                    ArrayList<Pair<String, Int>>(r.size)
                for (labelDTO: BoardLabelDTO in r) {
                    labelStyle.add(Pair<String, Int>(labelDTO.name ?: "", labelDTO.color))
                }
                labelTv.visibility = View.VISIBLE
                val maxWidth: Int
                // On tablets the width is fixed at 257dp. On phones it is the screen width minus
                // 118dp; for example, 1080px at density 3 gives 1080 - 294 - 60 = 726px.
                if (DeviceUtils.isTablet(context)) {
                    maxWidth = dpToPx(277f) - dpToPx(20f)
                } else {
                    maxWidth = DensityUtils.getScreenSize(context).x - dpToPx(98f) - dpToPx(20f)
                }
                labelTv.setTotalWidth(maxWidth)
                labelTv.setLabels(labelStyle)
            }
        })
        return true
    }

    open fun bindMemberAvatars(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
        val memberIds = item.memberAIds

        val mMemberAvatarView = holder.getView<RecyclerView>(R.id.rv_avatar)
        mMemberAvatarView.setHasFixedSize(true)
        // A new horizontal layout manager is assigned on every bind.
        mMemberAvatarView.layoutManager =
            LinearLayoutManager(mMemberAvatarView.context, LinearLayoutManager.HORIZONTAL, false)

        // 设置 RecyclerView 的分割线
        if (mMemberAvatarView.itemDecorationCount == 0) {
            val decorationBuilder = LinearSpacingItemDecoration.newBuilder()
            decorationBuilder.setSpacing(dpToPx(5f))
            decorationBuilder.setOrientation(0)
            decorationBuilder.setIncludeEdge(false)
            mMemberAvatarView.addItemDecoration(decorationBuilder.build())
        }
        // 设置触摸事件将事件传递给父视图 ItemView
        mMemberAvatarView.setOnTouchListener { _, event ->
            holder.itemView.onTouchEvent(event)
        }
        if (memberIds.isNullOrEmpty()) {
            mMemberAvatarView.visibility = View.GONE
            mMemberAvatarView.tag = null
            return false
        }

        val mAvatarAdapter = GroupMemberAvatarAdapter()
        mMemberAvatarView.adapter = mAvatarAdapter
        mMemberAvatarView.tag = item.id

        // Only as many users as the grid has columns are queried. For example, 8 members with a
        // 5-column count fetch the first 5.
        val queryIds = if (memberIds.size > avatarMaxCount) memberIds.subList(0, avatarMaxCount) else memberIds
        runInBackground("get_card_member", Callable {
            // A null lookup becomes an empty list, which the callback ignores.
            mDbOperationService.listUsers(queryIds.toMutableList()) ?: emptyList()
        }, MemberAvatarCallback(mMemberAvatarView, item, mAvatarAdapter))
        return true
    }

    /**
     * Shows loaded avatars only if the list view is still tagged with the card it was loaded for,
     * so results for a recycled row are discarded.
     */
    class MemberAvatarCallback(
        private val view: RecyclerView,
        private val dto: ComplexCardDTO,
        private val adapter: GroupMemberAvatarAdapter,
    ) : ResultListener<List<UserDTO>>() {
        override fun onResult(obj: List<UserDTO>) {
            if (obj.isEmpty()) {
                return
            }
            if (view.tag == null || view.tag != dto.id) {
                return
            }
            view.visibility = View.VISIBLE
            adapter.setList(obj)
        }
    }

    fun dpToPx(dp: Float): Int {
        return DensityUtils.dp2px(context, dp)
    }

    private fun loadDrawable(@DrawableRes id: Int): Drawable {
        // The fallback goes through the resources directly when the compat lookup returns null.
        return ContextCompat.getDrawable(context, id) ?: context.resources.getDrawable(id, null)
    }

    /**
     * The cover is always hidden here. item is not read, so subclasses that show covers must
     * override this method.
     */
    open fun hideCardCover(holder: BaseViewHolder, item: ComplexCardDTO) {
        var ivCardCover = holder.getView<ImageView>(R.id.iv_card_cover)
        ivCardCover.visibility = View.GONE
    }

    private fun renderItemInfo(
        spannableStringBuilder: SpannableStringBuilder,
        icon: Drawable,
        isStartNeedSpacing: Boolean = false,
        textInfo: String? = null,
        isLarge: Boolean = false,
    ) {
        // The start gap is 8dp only when something precedes the icon on the line. The end margin
        // is 2dp only for the large date icon or when text follows.
        val startMargin = if (isStartNeedSpacing) {
            dpToPx(8f)
        } else {
            0
        }
        val endMargin: Int = if (isLarge) {
            dpToPx(2f)
        } else {
            if (!textInfo.isNullOrEmpty()) {
                dpToPx(2f)
            } else {
                0
            }
        }

        val pStart = spannableStringBuilder.length
        // The six-character placeholder is covered by the image span. The span end pStart + 6 must
        // match the placeholder's length.
        spannableStringBuilder.append("[icon]")
        // The image span draws the drawable within its bounds, so they are set to its intrinsic
        // size first.
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        spannableStringBuilder.setSpan(
            QMUIMarginImageSpan(icon, -100, startMargin, endMargin),
            pStart,
            pStart + 6,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        if (!textInfo.isNullOrEmpty()) {
            spannableStringBuilder.append(textInfo)
        }
    }

    /**
     * 在后台上跑
     */
    fun <T> runInBackground(threadName: String, runnable: Callable<T>, callBack: ResultListener<T>) {
        // The listener is wrapped in ThreadCallback, and the task is run by ThreadHelper on the
        // thread named by threadName.
        var wrapperCallback = ThreadCallback(callBack)
        ThreadHelper.executeOnNamedThread(threadName, CallableTask(wrapperCallback, runnable))
    }

    private class CallableTask<T>(
        private val callback: ThreadCallback<T>,
        private val callable: Callable<T>,
    ) : Runnable {
        override fun run() {
            // If call throws, the exception leaves run and the callback is never invoked.
            callback.onResult(callable.call())
        }
    }


    /**
     * Payload-based rebinds leave the row unchanged. Only the full convert updates it.
     */
    override fun convert(holder: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
    }

    /**
     * Computed lazily on first use, when the provider's context is available. It caps how many
     * member avatars are queried.
     */
    private val avatarMaxCount by lazy {
        GridLayoutCalculator.getColumnCount(context)
    }

    private val maxCoverWidth by lazy {
        GridLayoutCalculator.getContentWidth(context)
    }

    private val mRecycledViewPool: MutableMap<Int, RecyclerView.RecycledViewPool> = HashMap()

    val mDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

}
