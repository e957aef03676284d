/*
 * Binds each ComplexCardDTO to a RecyclerView row: cover image, labels, name, a line of status
 * icons and counts, member avatars, and board and aisle names. convert runs the bind steps and
 * then stores the card as the item view's tag, which the attach and detach hooks read to register
 * or release the cover view in the "page_main" preview map. Labels and members load on background
 * threads, and each result comes back through a ThreadCallback wrapper. Before a result is
 * applied, the view's tag is compared with the card id, so results for a recycled row are dropped.
 * Tablets get a fixed 277dp card width, and phones get widths derived from the screen.
 */
package cn.valmeno.xrb.mine.adapter

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.helper.getSafeDownloadOssUrl
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.span.QMUIMarginImageSpan

/**
 * 卡片基本样式：完成日期、标签、提醒、重复、描述、评论、checklist、附件、关联
 */
class CompletedCardAdapter(
  private val serviceToken: String,
  private var maxAvatarCount: Int,
  data: MutableList<ComplexCardDTO>? = null
) :
  BaseQuickAdapter<ComplexCardDTO, BaseViewHolder>(
    R.layout.mine_item_section_content, data
  ) {
  /**
   * Both services are looked up by serviceToken on first use and reused afterwards.
   */
  private val userService by lazy { ServiceRouter.getService(serviceToken, UserService::class.java) }
  private val boardService by lazy {
    ServiceRouter.getService(
      serviceToken,
      BoardService::class.java
    )
  }
  /**
   * Maps board id to a map of label id to label. Only loadLabels fills it, on its worker thread,
   * and nothing here clears it, so fetched labels stay cached for the adapter's lifetime.
   */
  private val labelCache = HashMap<String, MutableMap<String, BoardLabelDTO>>()
  /**
   * Cover width in pixels. On a phone with a 1080px screen at density 3 it is about 1080 - 294 -
   * 60 = 726px; on a tablet it is 277dp minus 20dp.
   */
  private val maxCoverWidth by lazy {
    if (DeviceUtils.isTablet(context)) {
      //平板上卡片固定宽度是277dp
      dpToPx(277f) - dpToPx(20f)
    } else {
      DensityUtils.getScreenWidth(context) - dpToPx(98f) - dpToPx(20f)
    }
  }
  /**
   * Same formula as maxCoverWidth; it is handed to the label view as its total width.
   */
  private val cardContentWidth by lazy {
    if (DeviceUtils.isTablet(context)) {
      //平板上卡片固定宽度是277dp
      dpToPx(277f) - dpToPx(20f)
    } else {
      DensityUtils.getScreenWidth(context) - dpToPx(98f) - dpToPx(20f)
    }
  }

  init {
    // Registering the cover lets taps on it reach the adapter's child-click listener rather than
    // only the row.
    addChildClickViewIds(R.id.iv_card_cover)
  }

  /**
   * Tablets drop the row margins and pin the width to 277dp; phones keep a 29dp margin on both
   * sides.
   */
  override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
    val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)
    if (DeviceUtils.isTablet(context)) {
      // 平板上不留边距，卡片固定宽度
      val layoutParams = baseViewHolder.itemView.layoutParams
      if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.setMargins(0, 0, 0, 0)
      } else if (layoutParams is RecyclerView.LayoutParams) {
        layoutParams.setMargins(0, 0, 0, 0)
      }
      // The params are read again and reassigned so the new width takes effect on the view.
      val lp = baseViewHolder.itemView.layoutParams
      lp.width = dpToPx(277f)
      baseViewHolder.itemView.layoutParams = lp
    } else {
      val layoutParams = baseViewHolder.itemView.layoutParams
      val margin = dpToPx(29f)
      if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.setMargins(margin, 0, margin, 0)
      } else if (layoutParams is RecyclerView.LayoutParams) {
        layoutParams.setMargins(margin, 0, margin, 0)
      }
    }
    return baseViewHolder
  }

  override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
    super.onViewDetachedFromWindow(holder)
    // Only data items, which carry their card as the tag, clear the avatar tag and release the cover entry.
    if (holder.itemView.tag is ComplexCardDTO) {
      val rvAvatar: RecyclerView? = holder.getView(R.id.rv_avatar)
      if (rvAvatar != null) {
        rvAvatar.tag = null
      }
      // The key is the attachment id's hashCode as a Long; it must match the key used in
      // onViewAttachedToWindow, or the entry is never removed.
      val dto = holder.itemView.tag as? ComplexCardDTO
      if (dto?.coverAttachmentDTO != null && FileTypeUtils.isImage(dto.coverAttachmentDTO!!.type)) {
        val attachmentDTO: AttachmentDTO = dto.coverAttachmentDTO!!
        //滚动的时候释放资源
        ImagePreviewHelper.getViewMap("page_main").remove(
          attachmentDTO.attachmentId.hashCode().toLong()
        )
      }
    }
  }

  override fun onViewAttachedToWindow(holder: BaseViewHolder) {
    super.onViewAttachedToWindow(holder)
    // Detach clears the avatar list's tag. Restoring the card id here lets member results that
    // arrive later still be applied; a null tag makes MemberLoadCallback hide the list.
    val dto = holder.itemView.tag as? ComplexCardDTO
    if (dto != null && !dto.memberAIds.isNullOrEmpty()) {
      holder.getView<RecyclerView>(R.id.rv_avatar).tag = dto.id
    }
    // Cover ImageViews are recorded by attachment id hash so the image viewer can find the view
    // that matches the opened image.
    if (dto?.coverAttachmentDTO != null && FileTypeUtils.isImage(dto.coverAttachmentDTO!!.type)) {
      val coverImage = holder.getView<ImageView>(R.id.iv_card_cover)
      val attachmentDTO: AttachmentDTO = dto.coverAttachmentDTO!!
      //记录用于关闭打开图片查看器的图片
      ImagePreviewHelper.getViewMap("page_main").put(
        attachmentDTO.attachmentId.hashCode().toLong(), coverImage
      )
    }
  }

  /**
   * The card is stored as the tag only after every bind step; the attach and detach hooks rely on
   * this tag to know which card the row holds.
   */
  override fun convert(holder: BaseViewHolder, item: ComplexCardDTO) {
    // 图片
    bindCover(holder, item)
    // 标签
    bindLabels(holder, item)
    // 卡片名称
    bindCardName(holder, item)
    // 日期、提醒、重复、描述、评论、checklist、附件、关联
    bindBaseInfo(holder, item)
    // 任务成员
    bindAvatars(holder, item)
    // 看板任务组
    bindBoardAndAisle(holder, item)

    //保存数据
    holder.itemView.tag = item
  }

  private fun bindCardName(holder: BaseViewHolder, item: ComplexCardDTO) {
    val tvCardName = holder.getView<TextView>(R.id.tv_card_name)
    // Completed cards show their name in the lighter 45 text colour, and open cards in the 85
    // colour.
    if (item.isCompleted) {
      tvCardName.setTextColor(getColor(R.color.text_color_030E2C_45))
    } else {
      tvCardName.setTextColor(getColor(R.color.text_color_030E2C_85))
    }
    tvCardName.text = item.name
  }

  private fun bindBoardAndAisle(holder: BaseViewHolder, item: ComplexCardDTO) {
    holder.setText(R.id.tv_board_name, item.boardName)
    holder.setText(R.id.tv_aisle_name, item.aisleName)
  }

  private fun bindAvatars(holder: BaseViewHolder, item: ComplexCardDTO) {
    // With no member ids, the tag is cleared and the list is hidden, so a pending result from the
    // card this row showed before gets ignored.
    val rvAvatar = holder.getView<RecyclerView>(R.id.rv_avatar)
    val avatarIds = item.memberAIds
    if (avatarIds.isNullOrEmpty()) {
      rvAvatar.tag = null
      rvAvatar.visibility = View.GONE
    } else {
      rvAvatar.visibility = View.VISIBLE
      rvAvatar.setHasFixedSize(true)
      rvAvatar.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      // Recycled rows keep their decorations, so the spacing is added only once; adding it on each
      // bind would stack the gaps.
      if (rvAvatar.itemDecorationCount == 0) {
        val builder = LinearSpacingItemDecoration.newBuilder()
        builder.setSpacing(DensityUtils.dp2px(context, 5f))
        builder.setOrientation(0)
        builder.setIncludeEdge(false)
        rvAvatar.addItemDecoration(builder.build())
      }
      // Touches on the avatar strip are passed to the row so the card still reacts to them.
      rvAvatar.setOnTouchListener(ItemTouchForwarder(holder))

      val adapter = HorizontalMemberAdapter()
      rvAvatar.adapter = adapter
      // The card id marks which card this row currently shows; MemberLoadCallback compares against
      // it when results arrive.
      rvAvatar.tag = item.id
      // Up to maxAvatarCount ids are loaded in full. Above that, only the first maxAvatarCount - 1
      // are loaded: with a limit of 5 and 7 ids, subList(0, 4) loads 4 users. The limit must be at
      // least 1 whenever the ids exceed it.
      loadUsers(
        avatarIds.takeIf { it.size <= maxAvatarCount }
          ?: avatarIds.subList(0, maxAvatarCount - 1),
        MemberLoadCallback(rvAvatar, item, adapter)
      )
    }
  }

  private fun bindLabels(holder: BaseViewHolder, item: ComplexCardDTO) {
    val tvLabel = holder.getView<KBUISingleFloatTextView>(R.id.tv_card_label)
    val labelIds = item.labelIds
    if (labelIds.isNullOrEmpty()) {
      tvLabel.tag = null
      tvLabel.visibility = View.GONE
    } else {
      tvLabel.visibility = View.VISIBLE
      // The tag ties the pending label result to this card; a later bind with no labels sets it to
      // null.
      tvLabel.tag = item.id
      // 加载标签
      val boardId = item.boardId!!
      loadLabels(boardId, labelIds, object : ResultListener<List<BoardLabelDTO>>() {

        override fun onResult(obj: List<BoardLabelDTO>) {
          // A result for a card this view no longer shows is dropped.
          if (tvLabel.tag != null && tvLabel.tag != item.id) return
          if (obj.isEmpty()) {
            tvLabel.visibility = View.GONE
          } else {
            // A null tag (the row was rebound with no labels) reaches this branch and keeps the
            // view hidden.
            val currentId = tvLabel.tag
            if (currentId != null && currentId == item.id) {
              val labels = ArrayList<Pair<String, Int>>()
              obj.forEach {
                labels.add(Pair(it.name.orEmpty(), it.color))
              }
              // 显示标签
              tvLabel.visibility = View.VISIBLE
              // The width is set before the labels so the view can lay them out against it.
              tvLabel.setTotalWidth(cardContentWidth)
              tvLabel.setLabels(labels)
            } else {
              tvLabel.visibility = View.GONE
            }
          }
        }
      })
    }
  }

  /**
   * Applies loaded members only if the list's tag still holds this card's id; an empty result
   * hides the list.
   */
  private class MemberLoadCallback(
    private val rvAvatar: RecyclerView,
    private val item: ComplexCardDTO,
    private val adapter: HorizontalMemberAdapter
  ) : ResultListener<List<UserDTO>>() {

    override fun onResult(obj: List<UserDTO>) {
      // A result for a card this row no longer shows is dropped.
      if (rvAvatar.tag != null && rvAvatar.tag != item.id) return
      if (obj.isEmpty()) {
        rvAvatar.visibility = View.GONE
      } else {
        // A null tag (detached or rebound without members) hides the list instead of showing stale
        // avatars.
        val currentId = rvAvatar.tag
        if (currentId != null && currentId == item.id) {
          rvAvatar.visibility = View.VISIBLE
          adapter.setList(obj)
        } else {
          rvAvatar.visibility = View.GONE
        }
      }
    }
  }

  /**
   * The cover height comes from the attachment's stored size, or from the local file's header when
   * no size is stored. With neither available, it falls back to the minimum height.
   */
  private fun bindCover(holder: BaseViewHolder, item: ComplexCardDTO) {
    val coverImage: ImageView = holder.getView(R.id.iv_card_cover)

    //卡片的封面
    val coverAttachment: AttachmentDTO? = item.coverAttachmentDTO
    if (coverAttachment == null) {
      coverImage.visibility = View.GONE
    } else {
      coverImage.visibility = View.VISIBLE
      if (coverAttachment.width > 0 && coverAttachment.height > 0) {
        sizeCover(coverImage, coverAttachment.width, coverAttachment.height)
      } else {
        val path: String? = coverAttachment.path
        if (path.isNullOrEmpty()) {
          sizeCover(coverImage, coverAttachment.width, coverAttachment.height)
        } else {
          sizeCoverFromFile(coverImage, path)
        }
      }
      // A non-empty local path is loaded directly; otherwise the image comes from the URL given by
      // getSafeDownloadOssUrl.
      loadCoverImage(
        coverImage,
        if (TextUtils.isEmpty(coverAttachment.path)) coverAttachment.getSafeDownloadOssUrl() else coverAttachment.path
      )
    }
  }

  /**
   * Builds one spannable line of icons and texts in a fixed order: date, reminder, repeat,
   * description, checklist, relations, attachments, comments. It returns whether anything was
   * shown, and hides the view when nothing was.
   */
  private fun bindBaseInfo(holder: BaseViewHolder, item: ComplexCardDTO): Boolean {
    var hasText = false
    // 日期偏移较大时，评论图标可能需要换行
    var longDate = false
    val tvInfo: TextView = holder.getView(R.id.tv_base_info)
    val icons = SpannableStringBuilder()
    var textColor = R.color.text_color_030E2C_45
    var dateStr: String? = null

    // Completed cards show "已完成" in the completed colour instead of any deadline.
    if (item.isCompleted) {
      textColor = R.color.card_completed_color
      dateStr = "已完成"
      hasText = true
    } else {
      // Only a positive deadline gets a date. The colour depends on dayOffsets[0] and
      // dayOffsets[1]: a positive dayOffset is grey, a negative one is overdue, and zero is
      // decided by monthOffset.
      if (item.gmtDeadline > 0) {
        val deadline: Long = item.gmtDeadline
        // 格式化日期
        dateStr = DateUtil.formatRelativeDate(deadline)
        hasText = true
        // 获取天数偏移
        val dayOffsets: IntArray = DateUtil.getDayOffsets(deadline)
        val dayOffset: Int = dayOffsets[0]
        val monthOffset: Int = dayOffsets[1]
        // 计算时间差
        if (dayOffset > 0) {
          // 还有X天 灰色
          textColor = R.color.text_color_030E2C_45
        } else if (dayOffset >= 0) {
          // longDate is true only when monthOffset is outside -1..1; it feeds the comment
          // line-break rule below.
          longDate = monthOffset > 1 || monthOffset < -1
          if (monthOffset <= -1) {
            val current = AppContext.getCurrentTime()
            // With monthOffset at or below -1, any deadline no more than 86,400,000 ms (24 hours)
            // after now gets the soon-overdue colour, and anything later stays grey.
            textColor = if ((deadline - current) <= (24 * 60 * 60 * 1000)) {
              R.color.deadline_soon_overdue_color
            } else {
              R.color.text_color_030E2C_45
            }
          } else if (monthOffset >= 1) {
            // 飘红
            textColor = R.color.deadline_overdue_color
          } else {
            // 今天内
            val current = AppContext.getCurrentTime()
            // With a zero offset, a deadline still ahead of now is soon-overdue, and one that is
            // reached or passed is overdue.
            if (current - deadline < 0) {
              textColor = R.color.deadline_soon_overdue_color
            } else {
              textColor = R.color.deadline_overdue_color
            }
          }
        } else {
          // 飘红
          textColor = R.color.deadline_overdue_color
        }
      }
    }
    if (dateStr != null) {
      if (item.isCompleted) {
        val drawable = loadDrawable(R.drawable.icon_card_finished)
        // SRC_ATOP tints the clock or finished icon with the same colour as the date text.
        drawable.setColorFilter(getColor(textColor), PorterDuff.Mode.SRC_ATOP)
        // hasRightIcon adds the 2dp gap between the leading icon and the date text.
        appendIcon(icons, drawable, false, null, true)
      } else {
        val drawable = loadDrawable(R.drawable.icon_card_time)
        drawable.setColorFilter(getColor(textColor), PorterDuff.Mode.SRC_ATOP)
        appendIcon(icons, drawable, false, null, true)
      }
      // The colour span covers only the date text, not the icon before it.
      val startIndex = icons.length
      icons.append(dateStr)
      icons.setSpan(
        ForegroundColorSpan(getColor(textColor)),
        startIndex,
        icons.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      // Reminder and repeat icons appear only for open cards that have a date. hasText is already
      // true there, so each gets the 8dp left gap.
      if (!item.isCompleted) {
        // 提醒
        if (item.remindMinutes >= 0) {
          val alarm = loadDrawable(R.drawable.icon_card_remind)
          appendIcon(icons, alarm, hasText, null, false)
        }
        if (item.repeatMethod != "never") {
          val repeat = loadDrawable(R.drawable.icon_card_repeat)
          appendIcon(icons, repeat, hasText, null, false)
        }
      }
    }
    if (!TextUtils.isEmpty(item.description)) {
      val desc = loadDrawable(R.drawable.icon_card_description)
      appendIcon(icons, desc, hasText, null, false)
      hasText = true
    }
    // checklist
    if (!item.todoIds.isNullOrEmpty()) {
      val cardToDos: MutableList<CardToDoDTO> = ArrayList()
      item.todoIds!!.forEach {
        val list = boardService.getCardToDos(item.id!!, it)
        if (list != null) {
          cardToDos.addAll(list)
        }
      }
      val total = IntArray(2)
      if (cardToDos.isNotEmpty()) {
        total[1] = cardToDos.size
        var finish = 0
        cardToDos.forEach {
          if (it.isComplete) {
            finish += 1
          }
        }
        total[0] = finish
      }
      // If every list is empty or missing, total[1] stays 0 and no checklist icon is added.
      if (total[1] > 0) {
        val checklist = loadDrawable(R.drawable.icon_card_checklist)
        appendIcon(icons, checklist, hasText, "${total[0]}/${total[1]}", false)
        hasText = true
      }
    }
    // 关联
    val correlation = item.relations
    if (!correlation.isNullOrEmpty()) {
      val corr = loadDrawable(R.drawable.icon_card_associate)
      appendIcon(icons, corr, hasText, "${correlation.size}", false)
      hasText = true
    }
    // 附件
    val attachments = item.attachments
    if (!attachments.isNullOrEmpty()) {
      val attach = loadDrawable(R.drawable.icon_card_annex)
      appendIcon(icons, attach, hasText, "${attachments.size}", false)
      hasText = true
    }
    // 评论
    if (item.commentCount > 0) {
      // The comment icon moves to a new line only when the date is long, the card is watched, and
      // it has a description, to-dos and attachments, which is when the line is fullest.
      val newLine = if (longDate &&
        item.isWatched &&
        !item.description.isNullOrEmpty() &&
        !item.todoIds.isNullOrEmpty() &&
        !item.attachments.isNullOrEmpty()
      ) {
        // 需要换行显示图标
        true
      } else {
        false
      }
      if (newLine) {
        icons.append("\n")
      }
      val comment = loadDrawable(R.drawable.icon_card_comment)
      // Counts above 99 are capped: 150 shows "99+".
      val commentTxt = if (item.commentCount > 99) {
        "99+"
      } else {
        "${item.commentCount}"
      }
      // After a line break, the comment icon starts the line, so it gets no left gap.
      appendIcon(icons, comment, if (newLine) false else hasText, commentTxt, false)
      hasText = true
    }
    tvInfo.text = icons
    if (hasText) {
      tvInfo.visibility = View.VISIBLE
    } else {
      tvInfo.visibility = View.GONE
    }
    return hasText
  }

  @ColorInt
  private fun getColor(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(context, colorResId)
  }

  /**
   * inJustDecodeBounds reads only the image header, without allocating pixels. If decoding fails,
   * outWidth and outHeight are -1, and sizeCover then uses the minimum height.
   */
  private fun sizeCoverFromFile(coverImage: View, path: String) {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)
    val outWidth: Int = options.outWidth
    val outHeight: Int = options.outHeight
    sizeCover(coverImage, outWidth, outHeight)
  }

  /**
   * The width is always maxCoverWidth. The height keeps the image's aspect ratio, is clamped to
   * 16..180dp and is rounded. Example at density 3: a 1000x500 image at width 726 gives 363px,
   * which is within 48..540px and is kept.
   */
  private fun sizeCover(coverImage: View, coverWidth: Int, coverHeight: Int) {
    val lp: ViewGroup.LayoutParams = coverImage.layoutParams
    val minHeight: Int = dpToPx(16f)
    val maxHeight: Int = dpToPx(180f)
    // This is computed before the size check; when a side is zero or negative the result is not
    // used, because the else branch applies.
    val height: Double = (maxCoverWidth * 1.0 / coverWidth) * coverHeight
    if (coverHeight > 0 && coverWidth > 0) {
      if (height < minHeight) {
        lp.height = minHeight
      } else if (height > maxHeight) {
        lp.height = maxHeight
      } else {
        lp.height = (height + 0.5).toInt()
      }
    } else {
      lp.height = minHeight
    }
    lp.width = maxCoverWidth
    coverImage.layoutParams = lp
  }

  private fun dpToPx(dp: Float): Int {
    return DensityUtils.dp2px(context, dp)
  }

  /**
   * path is either a local file path or the download URL. CenterCrop runs first so the 4dp rounded
   * corners apply to the cropped bounds, and DiskCacheStrategy.ALL caches both the source and the
   * transformed result.
   */
  private fun loadCoverImage(coverImage: ImageView, path: Any) {
    Glide.with(context)
      .load(path)
      .placeholder(R.drawable.icon_default_spuare_round_corner_10)
      .diskCacheStrategy(DiskCacheStrategy.ALL)
      .transform(
        CenterCrop(),
        RoundedCornersTransformation(dpToPx(4f))
      )
      .into(coverImage)
  }

  /**
   * Appends a six-character "[icon]" placeholder that an image span draws over, followed by
   * optional text. The left gap is 8dp when something precedes the icon, and the right gap is 2dp
   * when text or the date follows.
   */
  private fun appendIcon(
    sb: SpannableStringBuilder,
    icon: Drawable, hasLeftIcon: Boolean, text: String?, hasRightIcon: Boolean
  ) {
    var leftPadding = 0
    if (hasLeftIcon) {
      leftPadding = dpToPx(8f)
    }
    var rightPadding = 0
    if (hasRightIcon) {
      rightPadding = DensityUtils.dp2px(context, 2f)
    } else if (!text.isNullOrEmpty()) {
      rightPadding = DensityUtils.dp2px(context, 2f)
    }

    val startIndex = sb.length
    sb.append("[icon]")
    // Bounds must be set to the intrinsic size, or the span has nothing to draw.
    icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
    // The span end of startIndex + 6 must match the length of "[icon]".
    sb.setSpan(
      QMUIMarginImageSpan(icon, -100, leftPadding, rightPadding),
      startIndex,
      startIndex + 6,
      Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    if (!text.isNullOrEmpty()) {
      sb.append(text)
    }
  }

  private fun loadDrawable(@DrawableRes resId: Int): Drawable {
    // If ContextCompat returns null, the drawable is loaded again through the resources.
    return ContextCompat.getDrawable(context, resId)
      ?: context.resources.getDrawable(resId, null)
  }

  // region 数据加载

  private class ItemTouchForwarder(private val holder: BaseViewHolder) : View.OnTouchListener {
    /**
     * Returns the row's own touch result; when it is true the event counts as consumed, so the
     * avatar list's own touch handling does not run.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
      return holder.itemView.onTouchEvent(event)
    }
  }

  /**
   * Runs on the "get_card_label" thread and delivers its result through the ThreadCallback
   * wrapper. The first id for an uncached board creates that board's map and fetches the label;
   * later ids use the cache before fetching. Labels that return null are skipped, so the result
   * can be shorter than ids, and it keeps the order of ids.
   */
  private fun loadLabels(
    boardId: String,
    ids: List<String>,
    callback: ResultListener<List<BoardLabelDTO>>
  ) {
    val wrapper = ThreadCallback(callback)
    ThreadHelper.executeOnNamedThread("get_card_label", object : Runnable {
      override fun run() {
        val labels: MutableList<BoardLabelDTO> = ArrayList()
        for (id in ids) {
          var cache = labelCache[boardId]
          if (cache == null) {
            cache = LinkedHashMap()
            labelCache[boardId] = cache
            val dto = boardService.getBoardLabel(boardId, id)
            if (dto != null) {
              cache[id] = dto
              labels.add(dto)
            }
            continue
          }
          var dto = cache[id]
          if (dto != null) {
            labels.add(dto)
            continue
          }
          dto = boardService.getBoardLabel(boardId, id)
          if (dto != null) {
            cache[id] = dto
            labels.add(dto)
          }
        }
        wrapper.onResult(labels)
      }
    })
  }

  /**
   * obtainUsersSync runs on a ThreadHelper thread. A null result becomes an empty list, which
   * makes MemberLoadCallback hide the avatar list.
   */
  private fun loadUsers(userIds: List<String>, callback: ResultListener<List<UserDTO>>) {
    val wrapper = ThreadCallback(callback)
    ThreadHelper.execute(object : Runnable {
      override fun run() {
        var users = userService.obtainUsersSync(userIds)
        if (users == null) {
          users = emptyList()
        }
        wrapper.onResult(users)
      }
    })
  }
// endregion
}
