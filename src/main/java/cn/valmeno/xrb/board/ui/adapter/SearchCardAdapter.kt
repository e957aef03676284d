/*
 * Binds search-result cards to list rows: a sized cover image, colored labels, the name, a line of
 * deadline and count icons, member avatars, and the board and aisle names. convert runs the bind
 * steps and stores the card as the item view's tag last. The attach and detach hooks read that tag
 * to add or remove the cover ImageView in the image preview map. Labels and members are looked up
 * through ThreadHelper. Each bind writes the card id into the target view's tag, and the callbacks
 * drop results whose tag no longer matches. Label lookups go through labelCache, which is keyed
 * first by board and then by label id.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation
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
import cn.valmeno.xrb.board.ui.domain.ext.getSafeDownloadOSSUrl
import cn.valmeno.xrb.user.sdk.UserDTO

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.span.QMUIMarginImageSpan

/**
 * serviceToken selects the BoardDbOperationService, maxAvatarCount caps how many member ids are
 * requested per card, and layoutRes lets callers swap the row layout if it keeps the same view
 * ids.
 */
open class SearchCardAdapter(serviceToken: String,maxAvatarCount: Int,@LayoutRes layoutRes:Int = R.layout.item_card_info_view,data: MutableList<ComplexCardDTO>? = null):BaseQuickAdapter<ComplexCardDTO, BaseViewHolder>(layoutRes, data) {

    private val serviceToken: String = serviceToken
    private var maxAvatarCount = maxAvatarCount

    init {
        // Runs during construction, so the cover is a child-click target before any holder exists;
        // subclasses override registerChildClicks to change that set.
        registerChildClicks()
    }

    private val baseInfoTextPaint: TextPaint by lazy {
        TextPaint().apply {
            typeface = Typeface.DEFAULT
            textSize = DensityUtils.dp2px(AppContext.app, 12f).toFloat()
        }
    }

    /**
     * Maps board id to a map of label id to label; loadLabels only adds entries, so a label found
     * once is reused by later cards of the same board.
     */
    private val labelCache: MutableMap<String, MutableMap<String, BoardLabelDTO>> = LinkedHashMap()

    /**
     * Computed once on first use from the adapter's context, then used by sizeCoverView as the
     * width of every cover.
     */
    private val maxCoverWidth: Int by lazy { GridLayoutCalculator.getContentHeight(context) }

    /**
     * Resolved through ServiceRouter on first access and then reused for label, checklist and user
     * queries.
     */
    private val dbService: BoardDbOperationService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardDbOperationService::class.java
        )
    }

    override fun createBaseViewHolder(view: View): BaseViewHolder {
        val holder = super.createBaseViewHolder(view)
        val itemView: View = holder.itemView
        // Applied once per created holder rather than in convert, since the width depends only on
        // the device type and not on the card.
        adjustItemWidth(itemView)
        return holder
    }

    /**
     * register Children Clicks
     */
    open fun registerChildClicks() {
        addChildClickViewIds(R.id.iv_card_cover)
    }

    /**
     * set Max Avatar Count
     *
     * @param count max avatar count
     */
    fun setMaxAvatarCount(count: Int) {
        // Only bindMemberAvatars reads this, so the new limit affects rows bound after the call.
        maxAvatarCount = count
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val itemView: View = holder.itemView
        // This is the card stored at the end of convert; a holder without a card tag is skipped.
        val cardDTO = itemView.tag as? ComplexCardDTO
        cardDTO?.apply {
            // Only image covers are registered, and a present cover needs a non-null type for the
            // !! to pass.
            if (coverAttachmentDTO != null && FileTypeUtils.isImage(
                    coverAttachmentDTO!!.type!!
                )
            ) {
                val id = holder.getView<ImageView>(R.id.iv_card_cover)
                // The key is the attachment id's hash code widened to Long; the detach hook builds
                // the same key to remove the entry.
                ImagePreviewHelper.getViewMap("page_main")
                    .put(coverAttachmentDTO!!.attachmentId.hashCode().toLong(), id)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val itemView: View = holder.itemView
        val cardDTO = itemView.tag as? ComplexCardDTO
        cardDTO?.let {
            // Mirrors the attach hook with the same key, so the map does not keep an ImageView for
            // a row that has left the window.
            if (it.coverAttachmentDTO != null && FileTypeUtils.isImage(it.coverAttachmentDTO!!.type!!)) {
                ImagePreviewHelper.getViewMap("page_main")
                    .remove(it.coverAttachmentDTO!!.attachmentId.hashCode().toLong())
            }
        }

    }

    override fun convert(holder: BaseViewHolder, item: ComplexCardDTO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
    }

    override fun convert(holder: BaseViewHolder, item: ComplexCardDTO) {
        bindCover(holder, item)
        bindLabels(holder, item)
        bindName(holder, item)
        bindInfoText(holder, item)
        bindMemberAvatars(holder, item)
        bindBoardAndAisle(holder, item)
        // Set after every bind step, because the attach and detach hooks read it to find the cover
        // attachment.
        holder.itemView.tag = item
    }

    /**
     * bind board & aisle
     */
    private fun bindBoardAndAisle(holder: BaseViewHolder, item: ComplexCardDTO) {
        holder.setText(R.id.tv_board_name, item.boardName)
        holder.setText(R.id.tv_aisle_name, item.aisleName)
    }

    private fun bindLabels(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
        val labelView = holder.getView<KBUISingleFloatTextView>(R.id.tv_card_label)
        val labelIds = item.labelIds
        // The flag tells whether labels were requested; convert does not use it.
        return if (labelIds.isNullOrEmpty()) {
            labelView.visibility = View.GONE
            // Clearing the tag makes a label result still in flight for the previous card fail its
            // id check.
            labelView.tag = null
            false
        } else {
            labelView.tag = item.id
            // Labels are looked up per board, so a card with labels must carry a boardId; a null
            // one throws here.
            val boardId = item.boardId!!
            loadLabels(
                boardId,
                labelIds,
                object : ResultListener<List<BoardLabelDTO>?>() {
                    override fun onResult(boardLabelDTOList: List<BoardLabelDTO>?) {
                        if (boardLabelDTOList.isNullOrEmpty()) {
                            // An empty result hides the view only if it still belongs to this
                            // card, so a late reply cannot hide another card's labels.
                            if (labelView.tag == item.id) {
                                labelView.visibility = View.GONE
                            }
                            return
                        }
                        val cardId = labelView.tag
                        if (cardId == null || cardId != item.id) {
                            return
                        }
                        val labels = boardLabelDTOList
                            .map { Pair(it.name ?: "", it.color) }.toMutableList()
                        labelView.visibility = View.VISIBLE
                        val horizontalSpanSize: Int
                        // Example: on a phone 1080 px wide at 3 px per dp, the width is 1080 - 294
                        // - 60 = 726 px. On a tablet it is the 277 dp item width minus 20 dp.
                        horizontalSpanSize = if (DeviceUtils.isTablet(context)) {
                            dpToPx(277f) - dpToPx(20f)
                        } else {
                            DensityUtils.getScreenSize(context).x - dpToPx(98f) - dpToPx(20f)
                        }
                        labelView.setTotalWidth(horizontalSpanSize)
                        labelView.setLabels(labels)
                    }
                })
            true
        }
    }

    /**
     * adjust item width
     */
    open fun adjustItemWidth(itemView: View) {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so phone rows fill the list width while
        // tablet rows are fixed at 277 dp.
        val width: Int = if (DeviceUtils.isTablet(context)) {
            dpToPx(277f)
        } else {
            -1
        }
        val layoutParams = itemView.layoutParams
        layoutParams.width = width
        itemView.layoutParams = layoutParams
    }

    @ColorInt
    fun resolveColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    fun dpToPx(dp: Float): Int {
        return DensityUtils.dp2px(context, dp)
    }

    /**
     * load image
     *
     * @param view image view
     * @param url  图片链接
     */
    private fun loadCoverImage(view: ImageView, url: Any) {
        // The placeholder and the error image are the same drawable; CenterCrop fills the view
        // sized by sizeCoverView before the 4 dp corners are rounded.
        Glide.with(context).load(url)
            .placeholder(R.drawable.icon_default_spuare_round_corner_10)
            .error(R.drawable.icon_default_spuare_round_corner_10)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(dpToPx(4f))
            ).into(view)
    }

    /**
     * 读取本地图片
     *
     * @param path      图片路径
     * @param imageView 图片载体
     */
    private fun bindCoverFromFile(imageView: View, path: String) {
        val options = BitmapFactory.Options()
        // Only the header is decoded to read the size, so no bitmap is kept. If the file cannot be
        // read, the sizes are not positive and sizeCoverView uses the minimum height.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight
        sizeCoverView(imageView, imageWidth, imageHeight)
    }

    private fun sizeCoverView(imageView: View, imageWidth: Int, imageHeight: Int) {
        var height: Int
        val layoutParams = imageView.layoutParams
        val minHeight = dpToPx(16f)
        val maxHeight = dpToPx(180f)

        // 将宽度对齐 等比缩放高
        val scaleHeight: Double = getCoverWidth() * 1.0 / imageWidth * imageHeight
        if (imageHeight <= 0 || imageWidth <= 0) {
            height = minHeight
        } else if (scaleHeight < minHeight) {
            height = minHeight
        } else if (scaleHeight > maxHeight) {
            height = maxHeight
        } else {
            // Adding 0.5 before truncating rounds to the nearest pixel, so 150.6 becomes 151.
            height = (scaleHeight + 0.5f).toInt()
        }
        layoutParams.height = height
        layoutParams.width = getCoverWidth()
        imageView.layoutParams = layoutParams
    }

    /**
     * bind name
     */
    private fun bindName(holder: BaseViewHolder, item: ComplexCardDTO) {
        val nameTv = holder.getView<TextView>(R.id.tv_card_name)
        if (item.isCompleted) {
            nameTv.setTextColor(resolveColor(R.color.text_color_030E2C_45))
        } else {
            nameTv.setTextColor(resolveColor(R.color.text_color_030E2C_85))
        }
        nameTv.text = item.name
    }

    /**
     * bind info text
     *
     * @return 是否有信息内容
     */
    private fun bindInfoText(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
        val infoTextView = holder.getView<TextView>(R.id.tv_base_info)
        // The view starts hidden and empty, and it is shown again only if this card adds content.
        infoTextView.visibility = View.GONE
        infoTextView.text = null
        val spannableString = SpannableStringBuilder()
        var dateColorId: Int = R.color.text_color_030E2C_45
        var dateStr:String? = null
        // needSpace turns true once an entry has been written, which gives each later icon an 8 dp
        // left gap; needNewLine can move the comment count to its own line.
        var needSpace = false
        var needNewLine = false
        if (item.isCompleted) {
            needSpace = true
            dateColorId = R.color.card_completed_color
            dateStr = "已完成"
        } else if (item.gmtDeadline > 0) {
            needSpace = true
            dateStr = DateUtil.formatRelativeDate(item.gmtDeadline)
            // property[0] and property[1] are the day and month offsets from
            // DateUtil.getDayOffsets. The branches below choose the date color from their values.
            val property = DateUtil.getDayOffsets(item.gmtDeadline)
            val dayOffsets = property[0]
            val monthOffsets = property[1]
            dateColorId = R.color.text_color_030E2C_45
            // A positive day offset keeps the default color and a negative one selects the overdue
            // color; only a zero day offset goes on to check the month offset.
            if (dayOffsets > 0) {
                // 保持默认date颜色
            } else if (dayOffsets < 0) {
                dateColorId = R.color.deadline_overdue_color
            } else {
                // A month offset beyond ±1 asks for a line break before the comment count, and the
                // comment block may still cancel it.
                if (monthOffsets > 1 || monthOffsets < -1) {
                    needNewLine = true
                }
                if (monthOffsets == 0) {
                    val now = AppContext.getCurrentTime()
                    val distant = now - item.gmtDeadline
                    // With a zero month offset, the color depends only on whether the current time
                    // is still before the deadline.
                    dateColorId = if (distant < 0) {
                        // 未逾期
                        R.color.deadline_soon_overdue_color
                    } else {
                        // 逾期
                        R.color.deadline_overdue_color
                    }
                } else if (monthOffsets >= 1) {
                    dateColorId = R.color.deadline_overdue_color
                } else {
                    dateColorId =
                        if (item.gmtDeadline - AppContext.getCurrentTime() <= 86400000) {
                            R.color.deadline_soon_overdue_color
                        } else {
                            R.color.text_color_030E2C_45
                        }
                }
            }
        }
        if (dateStr != null) {
            // 截止日期
            val dateDrawabale =
                if (item.isCompleted) loadDrawable(R.drawable.icon_card_finished) else loadDrawable(
                    R.drawable.icon_card_time
                )
            // SRC_ATOP tints the icon's opaque pixels with the date color, so the icon and the
            // text match.
            dateDrawabale.setColorFilter(resolveColor(dateColorId), PorterDuff.Mode.SRC_ATOP)
            // The icon goes in without text but with a forced right margin; the date is then
            // appended here so that the ForegroundColorSpan covers only the date text.
            renderItemInfo(spannableString, dateDrawabale, false, null, true)
            val length = spannableString.length
            spannableString.append(dateStr)
            spannableString.setSpan(
                ForegroundColorSpan(resolveColor(dateColorId)),
                length,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            //提醒
            if (!item.isCompleted && item.remindMinutes >= 0) {
                renderItemInfo(
                    spannableString,
                    loadDrawable(R.drawable.icon_card_remind),
                    needSpace,
                    null,
                    false
                )
            }
            //repeat card
            if (!item.isCompleted && item.repeatMethod != "never") {
                renderItemInfo(
                    spannableString,
                    loadDrawable(R.drawable.icon_card_repeat),
                    needSpace,
                    null,
                    false
                )
            }
        }

        // 是否有备注
        if (!item.description.isNullOrBlank()) {
            renderItemInfo(
                spannableString,
                loadDrawable(R.drawable.icon_card_description),
                needSpace,
                null,
                false
            )
            needSpace = true

        }

        //check list
        val todoIds = item.todoIds
        if (!todoIds.isNullOrEmpty()) {
            val cardToDos: MutableList<CardToDoDTO> = ArrayList()
            for (todoId in todoIds) {
                dbService.listCardToDos(item.id!!, todoId)?.let { items ->
                    cardToDos.addAll(
                        items
                    )
                }
            }
            // data[0] counts completed items and data[1] counts all items, so 2 done out of 5
            // renders 2/5; with no items found, the icon is skipped.
            val data = IntArray(2)
            if (cardToDos.isNotEmpty()) {
                data[1] = cardToDos.size
                data[0] = cardToDos.count { it.isComplete }
            }
            if (data[1] > 0) {
                renderItemInfo(
                    spannableString,
                    loadDrawable(R.drawable.icon_card_checklist),
                    needSpace,
                    "${data[0]}/${data[1]}",
                    false
                )
                needSpace = true

            }
        }

        // 是否有卡片关联
        if (!item.relations.isNullOrEmpty()) {
            renderItemInfo(
                spannableString,
                loadDrawable(R.drawable.icon_card_associate),
                needSpace,
                item.relations.size.toString(),
                false
            )
            needSpace = true

        }

        // 是否有附件
        val attachments = item.attachments
        if (!attachments.isNullOrEmpty()) {
            renderItemInfo(
                spannableString,
                loadDrawable(R.drawable.icon_card_annex),
                needSpace,
                attachments.size.toString(),
                false
            )
            needSpace = true

        }

        // 展示评论个数
        if (item.commentCount > 0) {

            // 仅当关注这张卡片，并且同时有描述、检查清单和附件时，才保留换行
            if (!item.isWatched || item.description.isNullOrEmpty() || item.todoIds.isNullOrEmpty() || item.attachments.isNullOrEmpty()) {
                needNewLine = false
            }
            if (needNewLine) {
                spannableString.append("\n")
            }
            val count =
                if (item.commentCount > 99) "99+" else item.commentCount.toString()
            // After a line break the comment icon starts the line, so it gets no left gap.
            val noSpace = if (needNewLine) false else needSpace
            renderItemInfo(
                spannableString,
                loadDrawable(R.drawable.icon_card_comment),
                noSpace,
                count,
                false
            )

        }

        // needSpace is true whenever a date, description, checklist, relation or attachment entry
        // was written. Together with comments, this tells whether the builder has any content.
        val showInfo = item.commentCount > 0 || needSpace
        infoTextView.text = spannableString
        if (showInfo) {
            infoTextView.visibility = View.VISIBLE
        } else {
            infoTextView.visibility = View.GONE
        }
        return showInfo
    }

    private fun loadDrawable(@DrawableRes id: Int): Drawable {
        // A null from ContextCompat is retried through the resources; if both return null, the !!
        // throws.
        var drawable: Drawable? = ContextCompat.getDrawable(context, id)
        if (drawable == null) {
            drawable = context.resources.getDrawable(id, null)
        }
        return drawable!!
    }

    /**
     * 追加图标，可附带文字
     *
     * @param builder          目标文本
     * @param drawable         图标
     * @param needSpace        图标左侧是否留间距
     * @param text             图标后的文字
     * @param forceRightMargin 无文字时图标右侧是否仍留间距
     */
    private fun renderItemInfo(
        builder: SpannableStringBuilder,
        drawable: Drawable,
        needSpace: Boolean = false,
        text: String? = null,
        forceRightMargin: Boolean = false
    ) {
        // Example: a checklist entry after a date gets 8 dp on the left and, because it has text,
        // 2 dp on the right; an icon with no text and no forced margin gets no right gap.
        val marginLeft = if (needSpace) dpToPx(8f) else 0
        val marginRight = if (forceRightMargin) {
            DensityUtils.dp2px(context, 2f)
        } else if (text.isNullOrEmpty()) {
            0
        } else {
            DensityUtils.dp2px(context, 2f)
        }
        val start = builder.length
        // The six-character placeholder is covered by the image span from start to start + 6, so
        // the drawable is drawn in place of that text.
        builder.append("[icon]")
        // The span draws the drawable within its bounds, so they are set to the intrinsic size
        // before attaching it.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        builder.setSpan(
            QMUIMarginImageSpan(drawable, -100, marginLeft, marginRight),
            start,
            start + 6,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        if (!text.isNullOrEmpty()) {
            builder.append(text)
        }
    }

    private fun bindCover(holder: BaseViewHolder, item: ComplexCardDTO) {
        val imageView = holder.getView<ImageView>(R.id.iv_card_cover)
        val attachmentDTO = item.coverAttachmentDTO
        if (attachmentDTO != null) {
            imageView.visibility = View.VISIBLE
            var width = attachmentDTO.width
            var height = attachmentDTO.height
            // Stored dimensions are used first; without them a local file is measured, and with
            // neither the cover gets the minimum height.
            if (width > 0 && height > 0) {
                sizeCoverView(imageView, width, height)
            } else if (attachmentDTO.path.isNullOrEmpty()) {
                sizeCoverView(imageView, attachmentDTO.width, attachmentDTO.height)
            } else {
                bindCoverFromFile(imageView, attachmentDTO.path!!)
            }
            val coverPath: Any
            // An empty local path means the image is loaded from the download URL; otherwise the
            // local file is loaded.
            coverPath = if (TextUtils.isEmpty(attachmentDTO.path)) {
                attachmentDTO.getSafeDownloadOSSUrl()
            } else {
                attachmentDTO.path!!
            }
            loadCoverImage(imageView, coverPath)
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * 获取封面宽度
     *
     * @return 封面宽度
     */
    private fun getCoverWidth(): Int {
        return maxCoverWidth
    }

    /**
     * load label list
     *
     * @param boardId      board id
     * @param labels       label ids
     * @param labelCallback label callback
     */
    private fun loadLabels(
        boardId: String,
        labels: List<String>,
        labelCallback: ResultListener<List<BoardLabelDTO>?>
    ) {
        val callback = ThreadCallback(labelCallback)
        // The lookup runs through ThreadHelper and reports through ThreadCallback. The labels come
        // in the order of the given ids, with ids missing from the database left out, so the list
        // can be empty.
        ThreadHelper.executeOnNamedThread("get_card_label") {
            val labelDTOList: MutableList<BoardLabelDTO> = ArrayList()
            for (labelId in labels) {
                val labelMap = labelCache[boardId]
                // The first miss for a board creates its map before the query, so later ids of
                // that board take the else branch.
                if (labelMap == null) {
                    val newLabelMap: MutableMap<String, BoardLabelDTO> =
                        LinkedHashMap<String, BoardLabelDTO>()
                    labelCache[boardId] = newLabelMap
                    val label = dbService.findBoardLabel(
                        boardId, labelId
                    )
                    if (label != null) {
                        newLabelMap[labelId] = label
                        labelDTOList.add(label)
                    }
                } else {
                    val labelDTO = labelMap[labelId]
                    if (labelDTO != null) {
                        labelDTOList.add(labelDTO)
                    } else {
                        // An id missing from a cached board map is queried again and stored on a
                        // hit; misses are not stored, so they are queried on every load.
                        val label = dbService.findBoardLabel(
                            boardId, labelId
                        )
                        if (label != null) {
                            labelMap[labelId] = label
                            labelDTOList.add(label)
                        }
                    }
                }
            }
            callback.onResult(labelDTOList)
        }
    }

    /**
     * bind members
     */
    private fun bindMemberAvatars(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
        val memberIds = item.memberAIds
        val rv = holder.getView<RecyclerView>(R.id.rv_avatar)
        // Every bind installs a fresh layout manager and GroupMemberAvatarAdapter, so the previous
        // card's avatars vanish at once.
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // A recycled RecyclerView keeps its decorations, so adding the spacing again on every bind
        // would stack the 5 dp gaps.
        if (rv.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.newBuilder()
            builder.setSpacing(dpToPx(5f))
            builder.setOrientation(0)
            builder.setIncludeEdge(false)
            rv.addItemDecoration(builder.build())
        }
        // Touches on the avatar strip are passed to the row's item view so the row still reacts to
        // them.
        rv.setOnTouchListener(HolderTouchListener(holder))
        val adapter = GroupMemberAvatarAdapter()
        rv.adapter = adapter
        if (memberIds.isNullOrEmpty()) {
            rv.visibility = View.GONE
            rv.tag = null
        } else {
            // 设置tag，便于校验
            rv.tag = item.id
            // Only the first maxAvatarCount ids are loaded, so 7 members with a limit of 5 request
            // 5 users. The strip becomes visible only when MemberLoadCallback gets a non-empty
            // result for this card.
            val maxIds =
                if (memberIds.size > maxAvatarCount) memberIds.subList(0, maxAvatarCount) else memberIds
            loadMembers(maxIds, MemberLoadCallback(rv, item, adapter))
            return true
        }
        return false
    }

    /**
     * load member
     *
     * @param ids     member ids
     * @param listener ResultListener
     */
    private fun loadMembers(ids: List<String>, listener: ResultListener<List<UserDTO>>) {
        val callback = ThreadCallback(listener)
        ThreadHelper.execute {
            val userList = dbService.listUsers(ids.toMutableList())
            // A null result becomes an empty list, which MemberLoadCallback ignores.
            callback.onResult(userList.orEmpty())
        }
    }
}
