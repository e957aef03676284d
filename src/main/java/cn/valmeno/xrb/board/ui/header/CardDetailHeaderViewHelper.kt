/*
 * Builds the header of a card detail screen and keeps its description, deadline, label and member
 * sections in step with the card cached in CardDetailFacadeV2. The constructor inflates the
 * layout, looks up the views and wires the click handlers, so every lateinit field is set before
 * any public method runs. bind(vo) fills all four sections at once. addMember, removeMember,
 * addLabel, removeLabel, updateLabelView and refreshDeadline then apply single changes. A role of
 * "observer" hides empty sections and makes rows unclickable. Label and member loads subscribe to
 * facade streams and hand each Disposable to the facade.
 */
package cn.valmeno.xrb.board.ui.header

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.ExpandableSpanTouchFixTextView
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.other.EditorParameters
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity
import cn.valmeno.xrb.board.ui.activity.LabelActivity
import cn.valmeno.xrb.board.ui.adapter.GridMemberAdapter
import cn.valmeno.xrb.board.ui.domain.ComplexCardVO
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.user.sdk.UserDTO
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * serviceToken is used only to build the factory for the activity-scoped facade.
 */
class CardDetailHeaderViewHelper(private val activity: AppCompatActivity, private val serviceToken: String) {

  /**
   * Set once in init. The setter is private, so callers can attach this view to their own list or
   * container but cannot replace it.
   */
  var contentView: View by Delegates.notNull()
    private set

  private lateinit var floatLayout: QMUIFloatLayout
  private lateinit var tvMemberHint: TextView
  private lateinit var tvLabelHint: TextView
  private lateinit var tvDeadline: TextView
  private lateinit var tvDesc: ExpandableSpanTouchFixTextView

  private lateinit var memberAdapter: GridMemberAdapter
  private lateinit var rvAvatar: RecyclerView

  /**
   * Index 0 is used as the avatar grid's span count and index 1 as its spacing. It is a var
   * because onConfigurationChanged recomputes it.
   */
  private var gridLayout = GridLayoutCalculator.getGridLayout(activity)
  private val descTextPaint by lazy {
    TextPaint().also {
      it.typeface = Typeface.DEFAULT
      it.textSize = DensityUtils.dp2px(activity, 18f).toFloat()
    }
  }

  /**
   * The provider is keyed on the activity, so this returns the same CardDetailFacadeV2 instance
   * that other code requesting it from this activity gets. Its cached card, role and disposables
   * are therefore shared with them.
   */
  private val facade: CardDetailFacadeV2 by lazy {
    ViewModelProvider(activity, CardDetailFacadeV2.ViewModeFactory(serviceToken)).get(
      CardDetailFacadeV2::class.java
    )
  }

  init {
    // The view is inflated with no parent and not attached. The caller must add contentView to a
    // container before it is shown.
    contentView = LayoutInflater.from(activity)
      .inflate(R.layout.header_card_detail_info_layout2, null, false)
    // initViews must run first, because initListeners uses tvDeadline and rvAvatar, which are only
    // assigned there.
    initViews()
    initListeners()
  }

  private fun initViews() {
    tvDesc = contentView.findViewById(R.id.tv_desc)
    tvDesc.setMovementMethodDefault()
    tvDesc.setNeedForceEventToParent(true)
    tvDesc.setClickLink(object : ExpandableSpanTouchFixTextView.OnLinkClickListener {
      override fun onLinkClick(uri: String?) {
        // A null uri from the text view is ignored instead of being passed to openLink.
        uri?.let {
          facade.openLink(activity, it)
        }
      }
    })
    tvDesc.setLinkColor(ContextCompat.getColor(activity, R.color.kb_link_color))

    tvDeadline = contentView.findViewById(R.id.tv_add_deadline)
    tvLabelHint = contentView.findViewById(R.id.tv_label_hint)
    floatLayout = contentView.findViewById(R.id.float_label)
    tvMemberHint = contentView.findViewById(R.id.tv_member_hint)
    rvAvatar = contentView.findViewById(R.id.rv_avatar)
  }

  /**
   * Maps a repeat key to display text. Any unknown or empty key gives "", and bindDeadline treats
   * that as having no repeat line.
   */
  private fun repeatText(repeat: String): String {
    val repeatTypeName = when (repeat) {
      "perMonth" -> "每月重复"
      "workingDay" -> "工作日重复"
      "perYear" -> "每年重复"
      "weekly" -> "每周重复"
      "everyDay" -> "每天重复"
      else -> ""
    }
    return repeatTypeName
  }

  private fun navigateToMemberSelect() {
    // If no card is cached yet, or the card has no boardId, a tap on the member row does nothing.
    facade.getComplexCard()?.let {
      it.boardId?.let { boardId ->
        ARouter.getInstance().build("/card/detail/select/member/index")
          .withString(ThemeColors.ExtraKeys.boardId, boardId)
          .withInt(ThemeColors.ExtraKeys.boardThemeColor, facade.getBoardThemeColor())
          .withString("cardId", facade.getCardId())
          .navigation(activity)
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun initListeners() {
    // All taps go through facade.bindClick, so any click throttling or dispatch comes from the
    // facade, not from this class.
    bindClick(contentView.findViewById(R.id.ll_desc), Consumer<Any> { openDescEditor() })

    bindClick(tvDeadline, Consumer<Any> {
      // The reminder screen gets only the card id, under the "cardId" key.
      val bundle = Bundle().also {
        it.putString("cardId", facade.getCardId())
      }
      FragmentRootActivity.startCardRemind(activity, bundle)
    }
    )

    bindClick(contentView.findViewById(R.id.ll_add_label), Consumer<Any> { openLabelPage() }
    )

    bindClick(
      contentView.findViewById(R.id.ll_add_member),
      Consumer<Any> { navigateToMemberSelect() }
    )

    memberAdapter = GridMemberAdapter()
    rvAvatar.layoutManager = GridLayoutManager(activity, gridLayout[0])
    // Adds the spacing decoration only when none is present, so spacing is not applied twice if
    // this setup runs again on the same RecyclerView.
    if (rvAvatar.itemDecorationCount == 0) {
      val decoration = GridSpacingItemDecoration.newBuilder()
        .setVerticalSpacing(gridLayout[1])
        .setHorizontalSpacing(gridLayout[1])
        .setIncludeEdge(false)
        .build()
      rvAvatar.addItemDecoration(decoration)
    }
    rvAvatar.adapter = memberAdapter
    // Touches on the avatar grid are forwarded to the add-member row, so a tap on an avatar acts
    // like a tap on the row. That row's onTouchEvent result decides whether the grid consumes the
    // event.
    rvAvatar.setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        return contentView.findViewById<LinearLayout>(R.id.ll_add_member).onTouchEvent(event)
      }
    })

  }

  /**
   * Re-reads deadline, reminder and repeat values from the facade's cached card. Call it after
   * that card has changed.
   */
  fun refreshDeadline() {
    facade.getComplexCard()?.let {
      bindDeadline(it.gmtDeadline, it.remindMinutes, it.repeatMethod)
    }
  }

  /**
   * The lookup relies on UserDTO equality matching a DTO built from only the account id. If no
   * match is found, the list is left unchanged, but row visibility is still recomputed.
   */
  fun removeMember(accountId: String?) {
    val user = UserDTO(accountId)
    val indexOf = memberAdapter.data.indexOf(user)
    if (indexOf != -1) {
      memberAdapter.removeAt(indexOf)
      QtLog.logInfo("deleteCardMember 当前线程", Thread.currentThread().name)
      if (memberAdapter.data.isEmpty()) {
        tvMemberHint.visibility = View.VISIBLE
        rvAvatar.visibility = View.GONE
      }
    }
    facade.getComplexCard()?.let { vo ->
      updateAddMemberVisibility(facade.getRole(), vo.memberAIds)
    }
  }

  /**
   * Recomputes visibility and clickability for all four sections from the cached card. Nothing
   * happens if no card is cached.
   */
  fun applyRole(perm: String) {
    facade.getComplexCard()?.let {
      updateDescVisibility(perm, it.description)
      updateDeadlineVisibility(perm, it.gmtDeadline)
      updateLabelVisibility(perm, it.labelIds)
      updateAddMemberVisibility(perm, it.memberAIds)
    }
  }

  /**
   * Visibility is updated before the empty check, so an observer whose card has no labels still
   * has the row hidden even though nothing is fetched.
   */
  private fun loadLabels(labelIds: List<String>?) {
    updateLabelVisibility(facade.getRole(), labelIds)
    if (labelIds.isNullOrEmpty()) {
      return
    }
    // Fetched labels are appended to floatLayout without clearing it. bind clears it first, while
    // addLabel relies on appending one chip.
    facade.getComplexCard()?.boardId?.let { boardId ->
      facade.getLabels(boardId, labelIds).subscribe(object : BaseObserver<Any>() {
        override fun onNext(t: Any) {
          showLabels(t as List<BoardLabelDTO>)
        }

        override fun onError(throwable: Throwable) {
          super.onError(throwable)
          QtLog.logError(throwable.localizedMessage)
        }

        override fun onSubscribe(d: Disposable) {
          facade.addDisposable(d)
        }

        private fun showLabels(t: List<BoardLabelDTO>) {
          // An empty result shows the hint only when no chips are already present. This way, an
          // empty reply to addLabel does not hide existing labels.
          if (t.isEmpty() && floatLayout.childCount <= 0) {
            tvLabelHint.visibility=View.VISIBLE
            floatLayout.visibility=View.GONE
          } else {
            tvLabelHint.visibility=View.GONE
            floatLayout.visibility=View.VISIBLE
            for (item in t) {
              addLabelView(item)
            }
          }
        }
      })
    }
  }

  /**
   * Chips are removed before loadLabels appends the new ones. Without this, each rebind would
   * duplicate every label.
   */
  fun bind(vo: ComplexCardVO) {
    bindDesc(vo.description)
    bindDeadline(vo.gmtDeadline, vo.remindMinutes, vo.repeatMethod)
    floatLayout.removeAllViews()
    loadLabels(vo.labelIds)
    loadMembers(vo.memberAIds)
  }

  private fun openLabelPage() {
    facade.getComplexCard()?.boardId?.let { boardId ->
      LabelActivity.start(activity, boardId, facade.getBoardThemeColor(), facade.getCardId(), true)
    }
  }

  /**
   * 描述编辑
   */
  private fun openDescEditor() {
    // The editor gets the current description as its starting text, along with the board, card and
    // theme color taken from the facade.
    facade.getComplexCard()?.let { vo ->
      val parameters = EditorParameters()
      parameters.setBoardId(vo.boardId)
        .setCardId(facade.getCardId())
        .setBoardThemeColor(facade.getBoardThemeColor())
        .setOldText(vo.description)
        .setEditorType(-2)
      ARouter.getInstance().build("/board/detail/board/editor/desc/index")
        .withParcelable("editorParams", parameters)
        .navigation(activity)
    }
  }

  /**
   * Example: with role "observer" and no members, the row is hidden. With role "observer" and two
   * members, it is visible but not clickable. Any other role, including null, gives a visible,
   * clickable row.
   */
  private fun updateAddMemberVisibility(perm: String?, memberAIds: List<String>?) {
    val layout = contentView.findViewById<LinearLayout>(R.id.ll_add_member)
    layout.visibility = if (perm == "observer" && memberAIds.isNullOrEmpty()) {
      View.GONE
    } else {
      View.VISIBLE
    }
    layout.isClickable = perm != "observer"
  }

  /**
   * Fetches only the new user. The first member switches the section from the hint to the grid
   * through setList, and later members are appended. The adapter is not checked for duplicates.
   */
  fun addMember(accountId: String) {
    facade.getMembers(listOf(accountId)).subscribe(object : BaseObserver<List<UserDTO>>() {
      override fun onNext(t: List<UserDTO>) {
        QtLog.logInfo("addCardMember 当前线程", Thread.currentThread().name)
        if (t.isNotEmpty()) {
          if (memberAdapter.data.isEmpty()) {
            tvMemberHint.visibility = View.GONE
            rvAvatar.visibility = View.VISIBLE
            memberAdapter.setList(t)
          } else {
            memberAdapter.addData(t)
          }
          facade.getComplexCard()?.let { vo ->
            updateAddMemberVisibility(facade.getRole(), vo.memberAIds)
          }
        }
      }

      override fun onError(throwable: Throwable) {
        super.onError(throwable)
        QtLog.logError(throwable.localizedMessage)
      }

      override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        facade.addDisposable(d)
      }

    })
  }

  /**
   * Same rule as the member row: observers see the description row only if text exists, and only
   * non-observers can tap it.
   */
  private fun updateDescVisibility(perm: String?, desc: String?) {
    val layout = contentView.findViewById<LinearLayout>(R.id.ll_desc)
    layout.visibility = if (perm == "observer" && desc.isNullOrEmpty()) {
      View.GONE
    } else {
      View.VISIBLE
    }
    layout.isClickable = perm != "observer"
  }

  /**
   * Gives each label chip a rounded background with 4dp corners, filled with the label color
   * passed through ColorUtil.opaqueColor.
   */
  private fun createLabelBackground(color: Int): Drawable {
    val drawable = GradientDrawable()
    drawable.cornerRadius = DensityUtils.dp2px(activity, 4f).toFloat()
    drawable.setColor(ColorUtil.opaqueColor(color))
    return drawable
  }

  /**
   * A null description is formatted as "". Each call adds another LiveData observer tied to the
   * activity lifecycle, and each observer writes its result into tvDesc.
   */
  fun bindDesc(desc: String?) {
    updateDescVisibility(facade.getRole(), desc)
    facade.formatDescription(
      activity, colorOf(R.color.kb_link_color),
      colorOf(R.color.text_color_030E2C_15), desc ?: "", 18
    ).observe(activity, object : Observer<CharSequence> {
      override fun onChanged(t: CharSequence?) {
        tvDesc.text = t
      }
    })
  }

  @ColorInt
  private fun colorOf(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(activity, resId)
  }

  /**
   * A deadline of zero or less counts as unset here. Observers lose the whole deadline block, and
   * only non-observers can tap the text.
   */
  private fun updateDeadlineVisibility(perm: String?, deadline: Long) {
    contentView.findViewById<LinearLayout>(R.id.ll_deadline_root).visibility =
      if (perm == "observer" && deadline <= 0) {
        View.GONE
      } else {
        View.VISIBLE
      }
    tvDeadline.isClickable = perm != "observer"
  }

  /**
   * Visibility is updated first. An unset deadline then clears the text, while a set one is
   * colored by how close it is and followed by optional reminder and repeat lines.
   */
  fun bindDeadline(deadline: Long, remindMinutes: Long, repeatMethod: String) {
    updateDeadlineVisibility(facade.getRole(), deadline)
    if (deadline <= 0) {
      tvDeadline.text = ""
      return
    }
    var deadlineStr = DateUtil.formatRelativeDateTime(deadline)
    // If no card is cached, the method returns after the visibility update and leaves the previous
    // text in place.
    val vo = facade.getComplexCard() ?: return

    // A completed card shows the formatted date in the neutral color with no overdue styling,
    // reminder or repeat text.
    if (vo.isCompleted) {
      tvDeadline.setTextColor(colorOf(R.color.text_color_030E2C_85))
      tvDeadline.text =
        formatString(R.string.card_detail_page_card_deadline_completed, deadlineStr)
      return
    }
    val ssb = SpannableStringBuilder()
    // Branches as written: a positive todayDiff keeps the neutral color. A negative todayDiff is
    // overdue. When todayDiff is 0, monthDiff picks between the soon-overdue, overdue and neutral
    // cases.
    val (todayDiff, monthDiff) = DateUtil.getDayOffsets(deadline)

    var textColorId = colorOf(R.color.text_color_030E2C_85)
    //todayDiff > 0(超今天) <0（小于今天）= 0（今天）
    if (todayDiff > 0) {
      //截止日期大于今天
      textColorId = colorOf(R.color.text_color_030E2C_85)
    } else if (todayDiff < 0) {
      //小于今天
      deadlineStr = formatString(R.string.card_detail_page_card_deadline_overdue, deadlineStr)
      textColorId = colorOf(R.color.deadline_overdue_color)
    } else if (monthDiff == 0) {
      // The current time minus the deadline is below zero only while the deadline is still ahead.
      // In that case it is shown as soon overdue, otherwise as overdue.
      if (AppContext.getCurrentTime() - deadline < 0) {
        deadlineStr = formatString(
          R.string.card_detail_page_card_deadline_soon_overdue, deadlineStr
        )
        textColorId = colorOf(R.color.deadline_soon_overdue_color)
      } else {
        deadlineStr = formatString(R.string.card_detail_page_card_deadline_overdue, deadlineStr)
        textColorId = colorOf(R.color.deadline_overdue_color)
      }
    } else if (monthDiff >= 1) {
      deadlineStr = formatString(R.string.card_detail_page_card_deadline_overdue, deadlineStr)
      textColorId = colorOf(R.color.deadline_overdue_color)
    } else if (monthDiff <= -1) {
      // Example: a deadline 20 hours ahead is within one day of TimeUnit.DAYS.toMillis(1), so it
      // is styled as soon overdue. One 30 hours ahead keeps the neutral color.
      if (deadline - AppContext.getCurrentTime() <= TimeUnit.DAYS.toMillis(1)) {
        deadlineStr = formatString(
          R.string.card_detail_page_card_deadline_soon_overdue, deadlineStr
        )
        textColorId = colorOf(R.color.deadline_soon_overdue_color)
      } else {
        textColorId = colorOf(R.color.text_color_030E2C_85)
      }
    }
    ssb.append(deadlineStr)
    // The exclusive-exclusive span does not grow with later appends. Example: for a 10-character
    // date, the color covers 0..10 only, and the reminder and repeat text get their own spans.
    ssb.setSpan(ForegroundColorSpan(textColorId), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    //设置提醒的描述
    val remindDesc = remindLabel(remindMinutes)
    // The reminder goes on a new line. Its span starts at length minus remindDesc.length, so it
    // covers only the reminder text and not the newline.
    if (remindDesc.isNotEmpty()) {
      //设置提醒规则和分隔 换行
      ssb.append("\n").append(remindDesc)
      ssb.setSpan(
        ForegroundColorSpan(
          ContextCompat.getColor(
            activity,
            R.color.text_color_030E2C_85
          )
        ),
        ssb.length - remindDesc.length,
        ssb.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
    //设置重复规则
    val repeatText = repeatText(repeatMethod)
    // With no reminder, the repeat text starts its own line. With a reminder, it follows the
    // reminder on the same line after a divider.
    if (repeatText.isNotEmpty()) {
      if (remindDesc.isEmpty()) {
        ssb.append("\n").append(repeatText)
      } else {
        appendDivider(ssb)
        ssb.append(repeatText)
      }

      ssb.setSpan(
        ForegroundColorSpan(
          ContextCompat.getColor(
            activity,
            R.color.text_color_030E2C_85
          )
        ),
        ssb.length - repeatText.length,
        ssb.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
    tvDeadline.text = ssb
  }


  /**
   * 描述中社区提醒规则和重复规则中间的竖线
   */
  private fun appendDivider(ssb: SpannableStringBuilder) {
    // If the drawable cannot be loaded, no divider is added and the repeat text follows the
    // reminder directly.
    val dividerDrawable =
      ContextCompat.getDrawable(activity, R.drawable.divider_vertical)
    if (dividerDrawable != null) {
      val paddingLeft = DensityUtils.dp2px(activity, 8f)
      val paddingRight = DensityUtils.dp2px(activity, 8f)
      // Placeholder text is appended so the image span has characters to cover. "[icon]" is six
      // characters long, which is why the span ends at iconIndex + 6.
      val iconIndex = ssb.length
      ssb.append("[icon]")
      dividerDrawable.setBounds(
        0, 0, dividerDrawable.intrinsicWidth, dividerDrawable
          .intrinsicHeight
      )
      val imageSpan = com.qmuiteam.qmui.span.QMUIMarginImageSpan(
        dividerDrawable, -100, paddingLeft, paddingRight
      )
      ssb.setSpan(imageSpan, iconIndex, iconIndex + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
  }

  /**
   * Buckets the reminder offset in minutes. Example: 90 falls in 60..1439 and gets the
   * second-to-last message. Negative values give "", which adds no reminder line, and anything
   * from 2880 up falls into the else branch.
   */
  private fun remindLabel(minuteBefore: Long) = when {
    minuteBefore < 0L -> ""
    minuteBefore == 0L -> "准时提醒"
    minuteBefore in 1..59 -> "提前5分钟提醒"
    minuteBefore in 60..1439 -> "提前1小时提醒"
    minuteBefore in 1440..2879 -> "提前1天提醒"
    else -> "提前2天提醒"
  }

  private fun updateLabelVisibility(perm: String?, labelIds: List<String>?) {
    val layout = contentView.findViewById<LinearLayout>(R.id.ll_add_label)
    layout.visibility = if (perm == "observer" && labelIds.isNullOrEmpty()) {
      View.GONE
    } else {
      View.VISIBLE
    }
    layout.isClickable = perm != "observer"
  }

  /**
   * Each chip stores its labelId as its tag. Chips are added in the order the labels arrive, which
   * is the order that removeLabel and updateLabelView positions refer to.
   */
  private fun addLabelView(boardLabelItem: BoardLabelDTO) {
    val tv = TextView(activity)
    tv.gravity = Gravity.CENTER
    val padding =
      QMUIDisplayHelper.dp2px(activity, 4)
    val paddingVertical =
      QMUIDisplayHelper.dp2px(activity, 3)
    tv.setPadding(padding, paddingVertical, padding, paddingVertical)
    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
    tv.setTextColor(colorOf(android.R.color.white))
    tv.minWidth = DensityUtils.dp2px(activity, 30f)
    tv.setSingleLine()
    tv.maxLines = 1
    tv.ellipsize = TextUtils.TruncateAt.END
    tv.tag = boardLabelItem.labelId
    val name = boardLabelItem.name
    tv.text = name
    tv.background = createLabelBackground(boardLabelItem.color)
    val layoutParams =
      ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
    floatLayout.addView(tv, layoutParams)
  }

  /**
   * Fetches a single label and appends its chip to the ones already shown.
   */
  fun addLabel(labelId: String) {
    loadLabels(listOf(labelId))
  }

  /**
   * Removes a chip by position, and an out-of-range position is ignored. Row visibility is then
   * recomputed from the cached card's labelIds, not from the chips that remain.
   */
  fun removeLabel(position: Int, labelId: String?) {
    if (position < floatLayout.childCount) {
      val labelView = floatLayout.getChildAt(position)
      floatLayout.removeView(labelView)
      if (floatLayout.childCount <= 0) {
        tvLabelHint.visibility=View.VISIBLE
        floatLayout.visibility=View.GONE
      }
    }
    facade.getComplexCard()?.let { vo ->
      updateLabelVisibility(facade.getRole(),vo.labelIds)
    }
  }

  fun updateLabelView(position: Int, boardLabelItem: BoardLabelDTO) {
    if (position < floatLayout.childCount) {
      val labelView = floatLayout.getChildAt(position)
      if (labelView is TextView) {
        var name = boardLabelItem.name
        // Names longer than 6 characters are cut, so "ABCDEFGH" becomes "ABCDEF...". Chips built
        // in addLabelView are not truncated and rely on ellipsizing instead.
        if (!TextUtils.isEmpty(name) && name?.length ?: 0 > 6) {
          name = name!!.substring(0, 6) + "..."
        }
        labelView.text = name
        labelView.background = createLabelBackground(boardLabelItem.color)
      }
    }
  }

  /**
   * An empty or null list clears the adapter and shows the hint without a fetch. Otherwise, the
   * fetched users replace the adapter contents.
   */
  fun loadMembers(memberIds: List<String>?) {
    updateAddMemberVisibility(facade.getRole(), memberIds)
    if (memberIds.isNullOrEmpty()) {
      memberAdapter.setList(null)
      tvMemberHint.visibility = View.VISIBLE
      rvAvatar.visibility = View.GONE
      return
    }
    facade.getMembers(memberIds).subscribe(object : BaseObserver<List<UserDTO>>() {
      override fun onNext(t: List<UserDTO>) {
        if (t.isEmpty()) {
          tvMemberHint.visibility=View.VISIBLE
          rvAvatar.visibility = View.GONE
        } else {
          tvMemberHint.visibility = View.GONE
          rvAvatar.visibility = View.VISIBLE
          memberAdapter.setList(t)
        }
      }

      override fun onError(throwable: Throwable) {
        super.onError(throwable)
        QtLog.logError(throwable.localizedMessage)
      }

      override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        facade.addDisposable(d)
      }

    })
  }

  /**
   * Recomputes the span count for the new screen size. The spacing decoration added at setup is
   * not rebuilt.
   */
  fun onConfigurationChanged(newConfig: Configuration) {
    val layoutManager = rvAvatar.layoutManager as GridLayoutManager
    gridLayout = GridLayoutCalculator.getGridLayout(activity)
    layoutManager.spanCount = gridLayout[0]
    memberAdapter.notifyDataSetChanged()
  }

  /**
   * The vararg arguments are spread into the string resource's format placeholders.
   */
  private fun formatString(@StringRes res: Int, vararg args: Any) = activity.getString(res, *args)

  private fun bindClick(view: View, consumer: Consumer<Any>) = facade.bindClick(view, consumer)
}
