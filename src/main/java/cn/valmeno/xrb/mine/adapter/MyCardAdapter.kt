/*
 * Binds a sectioned RecyclerView of cards. Header rows show a title with a count and an optional
 * arrow. Content rows show a cover image, labels, name, a line of status icons, member avatars,
 * and board and aisle names. convert runs one bind step per part and then stores the card in
 * itemView.tag, which the attach and detach hooks read to register or drop the cover view in the
 * image preview map. Labels and members load on worker threads; before a result is applied, the
 * card id kept in the target view's tag is compared with the card the request was made for, so
 * results that arrive after a view was rebound are dropped.
 */
package cn.valmeno.xrb.mine.adapter

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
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
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.helper.getSafeDownloadOssUrl
import cn.valmeno.xrb.mine.model.CardSection
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Each CardSection is either a header laid out with mine_item_section_header or a card row using
 * mine_item_section_content whose card is section.t; serviceToken selects the service instances
 * from ServiceRouter, and maxMemberCount limits how many member ids are requested per card.
 */
class MyCardAdapter(private val serviceToken:String, private var maxMemberCount:Int, list: MutableList<CardSection>? = null):BaseSectionQuickAdapter<CardSection, BaseViewHolder>(R.layout.mine_item_section_header,R.layout.mine_item_section_content,list) {


    /**
     * Resolved lazily on first access with the adapter's serviceToken; userService is first used
     * inside the member-fetch worker.
     */
    private val userService by lazy { ServiceRouter.getService(serviceToken,UserService::class.java) }
    private val boardService by lazy { ServiceRouter.getService(serviceToken,BoardService::class.java) }
    /**
     * Maps boardId to a map of labelId to label, filled only by fetchCardLabels; entries are only
     * ever added by this class, and labels the service does not return are not stored, so they are
     * requested again on the next bind.
     */
    private  val cardLabelCache=HashMap<String,MutableMap<String,BoardLabelDTO>>()

    init {
        // Registers the cover image with the base adapter's child click handling, so taps on it
        // are reported to the child click listener.
        addChildClickViewIds(R.id.iv_card_cover)
    }

    /** 封面最大宽度（像素） */
    private val maxCoverWidth: Int by lazy {
        // On tablets this is 257dp. On phones it is the screen width minus 118dp; for example, a
        // 1080px screen at density 3 gives about 1080 - 294 - 60 = 726px.
        if(DeviceUtils.isTablet(context)) {
            (dpToPx(277f) - dpToPx(20F))
        }else{
            (DensityUtils.getScreenWidth(context)
                    - dpToPx(98f)
                    - dpToPx(20f))
        }
    }


    /** 卡片内容宽度（像素） */
    private val cardContentWidth: Int by lazy {
        // Same formula as maxCoverWidth; this one sizes the label strip in bindLabels, while
        // maxCoverWidth sizes covers.
        if(DeviceUtils.isTablet(context)) {
            (dpToPx(277f) - dpToPx(20F))
        }else{
            (DensityUtils.getScreenWidth(context)
                    - dpToPx(98f)
                    - dpToPx(20f))
        }
    }

    /**
     * Layout adjustments are made once per created view, so they persist across rebinds. On
     * tablets, content rows get zero margins and a fixed 277dp width. On phones, content rows get
     * 29dp side margins and headers none.
     */
    override fun onCreateDefViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val viewHolder= super.onCreateDefViewHolder(parent, viewType)
        if(DeviceUtils.isTablet(context)){
            // In BaseSectionQuickAdapter, -99 is the section header type and -100 the content type
            // used by the attach and detach hooks below.
            if (viewType == -99){
                val params = viewHolder.getView<TextView>(R.id.tv_section_title).layoutParams as LinearLayout.LayoutParams
            }else{
                viewHolder.itemView.apply {
                    val params = layoutParams
                    if (params is ViewGroup.MarginLayoutParams) {
                        params.setMargins(0,0,0,0)
                    } else if (params is RecyclerView.LayoutParams) {
                        params.setMargins(0,0,0,0)
                    }
                }
                // 277dp matches the tablet base used for maxCoverWidth and cardContentWidth, so
                // covers and labels fit inside the row.
                viewHolder.itemView.layoutParams.width=dpToPx(277F)
            }
        }else{

            viewHolder.itemView.apply {
                val params = layoutParams
                // Example at density 3: content rows get 87px on each side, headers 0.
                val leftMargin=if(viewType == -99) {dpToPx(0f)} else {dpToPx(29f)}
                val rightMargin = leftMargin

                if (params is ViewGroup.MarginLayoutParams) {
                    params.setMargins(leftMargin, 0, rightMargin, 0)
                } else if (params is RecyclerView.LayoutParams) {
                    params.setMargins(leftMargin, 0, rightMargin, 0)
                }
            }

        }
        return viewHolder
    }


    /**
     * Only content rows register. The key is the attachment id's hashCode widened to Long in the
     * map ImagePreviewHelper keeps for "page_main", so that map holds the cover views of rows
     * currently attached to the window.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType != -100) return
        // itemView.tag holds the card set at the end of convert; if it is not a ComplexCardDTO,
        // nothing is registered.
        val data = (holder.itemView.tag as? ComplexCardDTO)
        data?.let {
            val coverAttachmentDTO = data.coverAttachmentDTO
            coverAttachmentDTO?.let {
                if (FileTypeUtils.isImage(coverAttachmentDTO.type)) {
                    val coverImage = holder.getView<ImageView>(R.id.iv_card_cover)
                    ImagePreviewHelper.Companion.getViewMap("page_main")[coverAttachmentDTO.attachmentId.hashCode().toLong()] = coverImage
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType != -100) return
        // Clearing the avatar list's tag makes a member result that arrives later hide the list,
        // since MemberLoadCallback treats a null tag that way; bindAvatars sets the tag again on
        // the next bind.
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_avatar)
        recyclerView?.tag = null

        val data = (holder.itemView.tag as? ComplexCardDTO)
        data?.let {
            val coverAttachmentDTO = data.coverAttachmentDTO
            coverAttachmentDTO?.let {
                if (FileTypeUtils.isImage(coverAttachmentDTO.type)) {
                    // Uses the same key derived at attach time, so the cover registered there is
                    // dropped once its row leaves the window.
                    ImagePreviewHelper.Companion.getViewMap("page_main").remove(coverAttachmentDTO.attachmentId.hashCode().toLong())
                }
            }
        }
    }


    @ColorInt
    private fun getColor(@ColorRes resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    override fun convertHeader(holder: BaseViewHolder, item: CardSection) {
        holder.setVisible(R.id.iv_arrow,item.isHasMore)
        holder.setText(R.id.tv_section_title, "${item.header}(${item.totalCount})")
    }


    private fun dpToPx(dp: Float): Int {
        return DensityUtils.dp2px(context, dp)
    }

    private fun bindBoardAndAisle(holder: BaseViewHolder, card: ComplexCardDTO) {
        holder.setText(R.id.tv_board_name,(card.boardName))
        holder.setText(R.id.tv_aisle_name,(card.aisleName))
    }

    override fun convert(holder: BaseViewHolder, section: CardSection) {
        // Each bind step reads the same card, and the tag is set only after all steps have run.
        val card = section.t
        bindCover(holder, card)
        bindLabels(holder, card)
        bindName(holder, card)
        bindBaseInfo(holder, card)
        bindAvatars(holder, card)
        bindBoardAndAisle(holder, card)
        // The attach and detach hooks read this tag to find the card's cover attachment.
        holder.itemView.tag = card
    }

    /** 读取本地图片的宽高，并据此设置封面尺寸 */
    private fun loadCoverFromPath(coverImage:View, imagePath: String) {
        // With inJustDecodeBounds, only the image header is read and no bitmap is allocated; if
        // the file cannot be decoded, outWidth and outHeight stay -1, which sizeCoverView turns
        // into the minimum height.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, opts)
        val w = opts.outWidth
        val h = opts.outHeight
        sizeCoverView(coverImage,w, h)
    }

    /** 根据宽高计算展示尺寸，限制在最小/最大高度之间，并设置给 View */
    private fun sizeCoverView(coverImage:View,w: Int, h: Int) {
        val lp = coverImage.layoutParams
        val minHeightPx = dpToPx(16f)
        val maxHeightPx = dpToPx(180f)
        // When w is 0, the double division gives Infinity or NaN without throwing, and the first
        // branch below never uses it.
        val scale = this.maxCoverWidth.toDouble() / w.toDouble()
        val targetHeight = (h * scale)
        // Example with maxCoverWidth 726px at density 3 (min 48px, max 540px): 1000x500 gives
        // 363px; 1000x2000 gives 1452 and is capped to 540; 1000x20 gives 14.52 and is raised to
        // 48.
        val finalHeight = if (h <= 0 || w <= 0) {
            minHeightPx
        } else if (targetHeight < minHeightPx) minHeightPx
        else if (targetHeight > maxHeightPx) maxHeightPx
        else (targetHeight + 0.5).toInt()
        lp.height = finalHeight
        lp.width = this.maxCoverWidth
        coverImage.layoutParams = lp
    }

    /** 加载封面图片 */
    private fun loadCoverImage(coverImage:ImageView,image: Any) {
        // Glide accepts either a local path or a URL string here; CenterCrop runs before the 4dp
        // rounded corners, and DiskCacheStrategy.ALL caches both source and transformed results on
        // disk.
        Glide.with(context)
            .load(image)
            .placeholder(R.drawable.icon_default_spuare_round_corner_10)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(CenterCrop(),
                RoundedCornersTransformation(dpToPx(4f))
            )
            .into(coverImage)
    }

    /** 获取 drawable，ContextCompat 取不到时回退到 Resources */
    private fun loadDrawable(@DrawableRes resId: Int): Drawable {
        // ContextCompat.getDrawable is tried first; the deprecated Resources call is used only
        // when it returns null.
        val drawable = ContextCompat.getDrawable(context, resId)
        return if (drawable != null) drawable else {
            @Suppress("DEPRECATION")
            context.resources.getDrawable(resId, null)
        }
    }

    /** 绑定封面图片，包含本地路径与在线链接两种场景 */
    private fun bindCover(holder: BaseViewHolder, card: ComplexCardDTO) {
        val coverImage = holder.getView<ImageView>(R.id.iv_card_cover)
        val cover = card.coverAttachmentDTO
        if (cover != null) {
            coverImage.visibility = View.VISIBLE
            val w = cover.width
            val h = cover.height
            // Sizes come from the attachment when both are positive; otherwise they come from the
            // local file header, and with no path they fall through to sizeCoverView's minimum
            // 16dp height.
            if (w <= 0 || h <= 0) {
                val imagePath = cover.path
                if (imagePath.isNullOrEmpty()) {
                    sizeCoverView(coverImage,cover.width, cover.height)
                } else {
                    loadCoverFromPath(coverImage,imagePath)
                }
            } else {
                sizeCoverView(coverImage,w, h)
            }

            // 有路径时用路径，否则使用 OSS 地址
            val url = if (TextUtils.isEmpty(cover.path)) cover.getSafeDownloadOssUrl() else cover.path
            loadCoverImage(coverImage,url)
        } else {
            // A recycled row that showed a cover for an earlier card loses it here, and GONE frees
            // its space.
            coverImage.visibility = View.GONE
        }
    }


    /** 绑定水平成员头像列表 */
    private fun bindAvatars(holder: BaseViewHolder, card: ComplexCardDTO) {

        val recyclerView = holder.getView<RecyclerView>(R.id.rv_avatar)
        val members = card.memberAIds
        // Clearing the tag also makes any pending MemberLoadCallback for the previous card hide
        // the list when it arrives.
        if (members.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
            recyclerView.tag = null
            return
        }

        recyclerView.visibility = View.VISIBLE
        recyclerView.setHasFixedSize(true)

        // A new layout manager and a new adapter are created on every bind, so nothing from the
        // previous card's avatar list carries over.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // The holder is reused across cards, so the spacing decoration is added only on the first
        // bind; adding it on each bind would stack the spacing.
        if (recyclerView.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.newBuilder()
            builder.spacing(DensityUtils.dp2px(context, 5f))
            // 0 equals LinearLayoutManager.HORIZONTAL, matching the layout manager above; with
            // includeEdge false the 5dp gap goes only between avatars.
            builder.orientation(0)
            builder.includeEdge(false)
            recyclerView.addItemDecoration(builder.build())
        }

        // 将触摸事件转交给 itemView
        recyclerView.setOnTouchListener(ItemTouchForwarder(holder))

        val avatarAdapter = HorizontalMemberAdapter()
        recyclerView.adapter = avatarAdapter
        // MemberLoadCallback compares this card id with its own card when the result arrives.
        recyclerView.tag = card.id

        // Example: maxMemberCount 5 and 8 members gives subList(0, 4), the first 4 ids; 5 or fewer
        // members are passed whole. maxMemberCount must be at least 1 here, or subList throws.
        val ids = if (members.size > maxMemberCount) {
            members.subList(0, maxMemberCount - 1)
        } else members

        fetchMembers(ids, MemberLoadCallback(recyclerView, card, avatarAdapter))
    }

    /** 绑定卡片名称，已完成状态弱化颜色 */
    private fun bindName(holder: BaseViewHolder, card: ComplexCardDTO) {
        val tvName = holder.getView<TextView>(R.id.tv_card_name)
        if (card.isCompleted) {
            tvName.setTextColor(getColor(R.color.text_color_030E2C_45))
        } else {
            tvName.setTextColor(getColor(R.color.text_color_030E2C_85))
        }
        val name: CharSequence? = card.name
        tvName.text = name
    }

    /** 绑定标签文本与颜色 */
    private fun bindLabels(holder: BaseViewHolder, card: ComplexCardDTO) {
        val labelView = holder.getView<KBUISingleFloatTextView>(R.id.tv_card_label)
        val labelIds = card.labelIds
        // Clearing the tag also makes a pending label result for the previous card hide the view
        // instead of filling it.
        if (labelIds.isNullOrEmpty()) {
            labelView.visibility = View.GONE
            labelView.tag = null
            return
        }

        labelView.visibility = View.VISIBLE
        // 记录卡片 id，回调时校验是否仍为同一卡片
        labelView.tag = card.id
        // card.boardId must be set whenever labelIds is non-empty, or the !! throws
        // NullPointerException during binding.
        fetchCardLabels(card.boardId!!, labelIds, object : ResultListener<List<BoardLabelDTO>>() {
            override fun onResult(obj: List<BoardLabelDTO>) {
                // A result for a card this view no longer shows is dropped.
                if (labelView.tag != null && labelView.tag != card.id) return
                obj.let {
                    if (it.isEmpty()) {
                        labelView.visibility = View.GONE
                        return
                    }
                    // Reached only when the tag is null or equals card.id; a null tag here means a
                    // later bind without labels cleared it, so the view is hidden.
                    val tag = labelView.tag
                    if (tag == null || tag != card.id) {
                        labelView.visibility = View.GONE
                        return
                    }
                    // Each label becomes a name and color pair, with a null name turned into an
                    // empty string; the order follows labelIds, minus labels the service did not
                    // return.
                    val list = ArrayList<Pair<String,Int>>(it.size)
                    it.forEach {
                        list.add(Pair(it.name.orEmpty(),it.color))
                    }
                    labelView.visibility = View.VISIBLE
                    labelView.apply {
                        val params = layoutParams
                        // The full content width is used both as the layout width and as the value
                        // passed to setTotalWidth before setLabels.
                        val totalWidth = cardContentWidth
                        params.width = totalWidth
                        setTotalWidth(totalWidth)
                        setLabels(list)
                    }
                }
            }
        })

    }

    /** 绑定基础信息文案与图标：截止时间/已完成、描述、子任务、附件、评论 */
    private fun bindBaseInfo(holder: BaseViewHolder, card: ComplexCardDTO): Boolean {
        // Appends parts in a fixed order: deadline or completed state with optional remind and
        // repeat icons, then description, checklist, relation, attachment and comment counts.
        // needMarginLeft records whether something already precedes the next icon, so that icon
        // gets an 8dp left gap.
        val infoView = holder.getView<TextView>(R.id.tv_base_info)
        val spannable = SpannableStringBuilder()
        var textColor = R.color.text_color_030E2C_45
        var text: String? = null
        var needMarginLeft = false
        var isOvertime = false

        // Completed takes precedence over the deadline; a deadline of 0 or less adds nothing here
        // and leaves needMarginLeft false.
        when {
            card.isCompleted -> {
                text = "已完成"
                textColor = R.color.card_completed_color
                needMarginLeft = true
            }
            card.gmtDeadline<=0 -> {
            }
            else -> {
                needMarginLeft = true
                val deadline=card.gmtDeadline
                text = DateUtil.formatRelativeDate(deadline)
                // getDayOffsets returns an array whose first entry, diff, chooses the branch
                // below, and whose second, daysOffset, is consulted only when diff is 0.
                val offset=DateUtil.getDayOffsets(deadline)
                val diff=offset[0]
                val daysOffset=offset[1]
                if(diff>0){
                    textColor=R.color.text_color_030E2C_45
                }else{
                    if(diff<0){
                        textColor=R.color.deadline_overdue_color
                    }else{
                        // isOvertime is set when daysOffset is at least 2 away from zero, e.g. 3
                        // or -2; it only affects the line break before the comment count.
                        if(daysOffset>1||daysOffset<-1){
                            isOvertime=true
                        }

                        if(daysOffset<=-1){
                            val timeLeft= deadline - AppContext.getCurrentTime()
                            // 24*3600*1000 is 86,400,000. For example, a timeLeft of 3,600,000
                            // gives the soon-overdue color, and 100,000,000 gives the muted one.
                            val within24Hours=(timeLeft<=24*3600*1000)
                            textColor=if(within24Hours) R.color.deadline_soon_overdue_color else R.color.text_color_030E2C_45
                        }else{
                            if(daysOffset>=1){
                                textColor=R.color.deadline_overdue_color
                            }else{
                                // With daysOffset 0, the current time decides: before the deadline
                                // gives the soon-overdue color, and at or after it gives the
                                // overdue color.
                                val currentTime = AppContext.getCurrentTime()
                                val timeOffset = currentTime - deadline
                                textColor=if (timeOffset<0) R.color.deadline_soon_overdue_color else R.color.deadline_overdue_color
                            }
                        }
                    }
                }
            }
        }

        if (text!=null) {
            // The leading icon is tinted with the text color through SRC_ATOP, so its shape stays
            // while its color follows the deadline state.
            val drawable = if (card.isCompleted) { loadDrawable(R.drawable.icon_card_finished) } else { loadDrawable(R.drawable.icon_card_time) }
            drawable.setColorFilter(getColor(textColor), PorterDuff.Mode.SRC_ATOP)
            // onlyMarginRight gives the leading icon a 2dp gap before its text and no left gap.
            appendIconSpan(spannable, drawable, onlyMarginRight = true)
            val start = spannable.length
            spannable.append(text)
            spannable.setSpan(ForegroundColorSpan(getColor(textColor)), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Remind and repeat icons can appear only for open cards with a positive deadline,
            // since this block runs only when text is set; a remindMinutes of 0 still shows the
            // remind icon.
            if (!card.isCompleted) {
                if (card.remindMinutes >=0) {
                    val drawable = loadDrawable(R.drawable.icon_card_remind)
                    appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false)
                }
            }
            if (!card.isCompleted) {
                // Any repeatMethod other than the exact string "never", including null, shows the
                // repeat icon.
                if (card.repeatMethod!= "never") {
                    val drawable = loadDrawable(R.drawable.icon_card_repeat)
                    appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false)
                }
            }
        }

        val description = card.description
        if (!TextUtils.isEmpty(description)) {
            val drawable = loadDrawable(R.drawable.icon_card_description)
            appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false)
            needMarginLeft = true
        }

        val todoIds = card.todoIds
        if (!todoIds.isNullOrEmpty()) {
            val todoList= mutableListOf<CardToDoDTO>()
            todoIds.forEach { todoId ->
                val result = boardService.getCardToDos(card.id!!, todoId)
                result?.let {
                    todoList.addAll(it)
                }
            }

            val subTaskCount = intArrayOf(0, 0)
            if (!todoList.isNullOrEmpty()) {
                subTaskCount[1] = todoList.size
                val completed = todoList.filter { it.isComplete }
                subTaskCount[0] = completed.size
            }

            if (subTaskCount[1] > 0) {
                val drawable = loadDrawable(R.drawable.icon_card_checklist)
                appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false, drawPadding = "${subTaskCount[0]}/${subTaskCount[1]}")
                needMarginLeft = true
            }
        }

        val relations = card.relations
        if (!relations.isNullOrEmpty()) {
            val drawable = loadDrawable(R.drawable.icon_card_associate)
            appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false, drawPadding = card.relations.size.toString())
            needMarginLeft = true
        }

        val attachments = card.attachments
        if (!attachments.isNullOrEmpty()) {
            val drawable = loadDrawable(R.drawable.icon_card_annex)
            appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false, drawPadding = attachments.size.toString())
            needMarginLeft = true
        }

        val hasOthers = !description.isNullOrEmpty() && !todoIds.isNullOrEmpty() && !attachments.isNullOrEmpty()
        if (card.commentCount > 0) {
            // 图标较多时评论数另起一行
            val commentText = if (isOvertime && card.isWatched && hasOthers) {
                spannable.append("\n")
                needMarginLeft = false
                if (card.commentCount > 99) "99+" else card.commentCount.toString()
            } else {
                if (card.commentCount > 99) "99+" else card.commentCount.toString()
            }
            val drawable = loadDrawable(R.drawable.icon_card_comment)
            appendIconSpan(spannable,drawable,showMarginLeft = needMarginLeft, onlyMarginRight = false, drawPadding = commentText)
        }

        infoView.text =spannable

        if (!spannable.isNullOrEmpty()){
            infoView.visibility=View.VISIBLE
        }else{
            infoView.visibility=View.GONE
        }

        return !spannable.isNullOrEmpty()
    }

    /**
     * 追加一个图标 Span 到 SpannableStringBuilder，并根据需要在其后追加文本
     * @param stringBuilder 目标字符串构建器
     * @param drawable 图标 Drawable
     * @param showMarginLeft true 时左侧增加 dpToPx(8f) 的空白
     * @param onlyMarginRight true 时图标与文本之间增加 2dp 的空白；否则当文本非空时也增加 2dp，否则不增加
     * @param drawPadding 需要追加的文本，不为空时会在图标后拼接该文本
     */
    private fun appendIconSpan(stringBuilder: SpannableStringBuilder, drawable: Drawable, showMarginLeft:Boolean= false, onlyMarginRight:Boolean=false, drawPadding: String? = null) {
        // Example: showMarginLeft true and drawPadding "3" give the icon an 8dp left and a 2dp
        // right margin, followed by "3"; with no drawPadding and onlyMarginRight false, the right
        // margin is 0.
        val leftMargin = if (showMarginLeft) dpToPx(8f) else 0
        val margin = if (onlyMarginRight) {
            DensityUtils.dp2px(context,2F)
        } else {
            drawPadding.isNullOrEmpty().let { if (it) 0 else DensityUtils.dp2px(context,2F) }
        }
        val start1 = stringBuilder.length
        // The six characters of "[icon]" are placeholders covered by the image span from start1 to
        // start1 + 6, so the drawable is shown in their place; its bounds use its intrinsic size.
        stringBuilder.append("[icon]")
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        stringBuilder.setSpan(
            com.qmuiteam.qmui.span.QMUIMarginImageSpan(drawable, -100, leftMargin, margin),
            start1,
            start1 + 6,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        if (!drawPadding.isNullOrEmpty()) {
            stringBuilder.append(drawPadding)
        }
    }

    /** 在后台线程获取看板内卡片标签并缓存，完成后回调 */
    private fun fetchCardLabels(
        boardId: String,
        labelIds: List<String>,
        callback: ResultListener<List<BoardLabelDTO>>
    ) {
        // The listener is wrapped in ThreadCallback, and the lookup runs on a thread named
        // get_card_label.
        val callback = ThreadCallback(callback)
        ThreadHelper.executeOnNamedThread(
            "get_card_label",
            Runnable {
                val list = mutableListOf<BoardLabelDTO>()
                // The first miss for a board creates and stores an empty map before querying. A
                // label that is found is cached and appended; a null result is neither cached nor
                // appended.
                labelIds.forEach { id->
                    val labelMap = cardLabelCache[boardId]
                    if (labelMap==null) {
                        val newMap=mutableMapOf<String,BoardLabelDTO>()
                        cardLabelCache[boardId]=newMap
                        val result=boardService.getBoardLabel(boardId,id)
                        result?.let {
                            newMap[id]=it
                            list.add(it)
                        }
                    } else {
                        val boardLabelDTO = labelMap[id]
                        boardLabelDTO?.let {
                            list.add(it)
                        } ?: run {
                            val result=boardService.getBoardLabel(boardId,id)
                            if (result != null) {
                                labelMap[id]=result
                                list.add(result)
                            }
                        }
                    }
                }
                // The callback runs once with all labels found, possibly an empty list, which
                // bindLabels treats as a reason to hide the view.
                callback.onResult(list)
            }
        )
    }

    /** 在后台线程同步获取成员信息，完成后回调 */
    private fun fetchMembers(userIds: List<String>, callback: ResultListener<List<UserDTO>>) {
        val callback = ThreadCallback(callback)
        ThreadHelper.execute(
            Runnable {
                // obtainUsersSync blocks the worker; a null result becomes an empty list, so the
                // callback hides the avatar list instead of receiving null.
                callback.onResult(userService.obtainUsersSync(userIds) ?: emptyList())
            }
        )
    }

    /**
     * 将 RecyclerView 的触摸事件转发给 Holder 的 itemView。
     */
    private class ItemTouchForwarder(private val holder: BaseViewHolder) : View.OnTouchListener {
        /**
         * The event goes to the itemView with its coordinates unchanged, and its return value
         * becomes the result; when the itemView handles the touch, the avatar list's own touch
         * handling does not run.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return holder.itemView.onTouchEvent(event)
        }
    }

    /**
     * 成员信息加载完成后的UI回填
     */
    private class MemberLoadCallback(
        private val view: RecyclerView,
        private val dto: ComplexCardDTO,
        private val adapter: HorizontalMemberAdapter
    ) : ResultListener<List<UserDTO>>() {
        override fun onResult(obj: List<UserDTO>) {
            // An empty result or a cleared tag hides the list. A result for another card is
            // dropped.
            val tag = view.tag
            if (tag == null) {
                view.visibility = View.GONE
                return
            }
            if (tag != dto.id) return
            if (obj.isEmpty()) {
                view.visibility = View.GONE
                return
            }
            view.visibility = View.VISIBLE
            // setList replaces the avatar adapter's data with the users in the order the service
            // returned them.
            adapter.setList(obj)
        }
    }
}
