/*
 * Edits one card's deadline date, deadline time of day, reminder offset and repeat rule. The
 * screen state lives in a CardRemindFacade view model. parseArguments stores the card id on it,
 * and onLazyLoad observes the loaded card to fill the calendar, time row, reminder row and repeat
 * label. Each picker writes its choice back into a facade field. The OK button turns the calendar
 * selection into a yyyy-MM-dd string for the facade to save, and the remove row clears reminders.
 * EventBus handlers apply board and card changes made elsewhere and close the screen when the
 * board or card is deleted.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.CardRemindFacade
import cn.valmeno.xrb.board.ui.helper.MonthLabelFormatter
import cn.valmeno.xrb.board.ui.helper.showExpireReminderMenu
import cn.valmeno.xrb.board.ui.helper.showRepeatMenu

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout

import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMIND_UPDATE

import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 卡片提醒fragment
 * 1、根据gmtDeadline初始化状态，选中日期跟expireTime
 * 2、根据remindMinutes初始化状态
 */
class CardRemindFragment : KBQMUILoginFragment() {

  private lateinit var contentLayout: QMUIWindowInsetLayout

  //顶部标题和左右两个按钮
  private lateinit var topBar: QMUITopBarLayout

  //右上角确定按钮
  private lateinit var rightTextButton: Button

  //日期控件
  private lateinit var calendarView: MaterialCalendarView

  //截止的时间
  private lateinit var expireTimeView: KBSettingItemView

  //截止提醒状态
  private lateinit var expireReminderView: KBSettingItemView

  //卡片重复状态
  private lateinit var repeatRootLayout: ConstraintLayout

  //卡片重复的类型文案
  private lateinit var repeatTypeView: TextView

  //时间选择器
  private var timePicker: TimePickerView? = null

  /**
   * Created lazily through the activity's ViewModelProvider with a factory given mLander.tag. It
   * is scoped to the activity, not this fragment, and baseFragmentActivity must be reachable on
   * first access.
   */
  private val remindFacade: CardRemindFacade by lazy {
    ViewModelProvider(
      baseFragmentActivity,
      CardRemindFacade.ViewModeFactory(mLander.tag)
    ).get(CardRemindFacade::class.java)
  }

  /**
   * Plain alias, so every use below goes through the same activity-scoped instance.
   */
  private val facade: CardRemindFacade
    get() = remindFacade

  companion object

  /**
   * 构建提醒的频率携带的类别选项
   */
  private fun buildRepeatOptions(): List<Pair<String, String>> {
    // Each pair is a repeat key, matched against repeatMethod, and its display label. The list
    // order is the order handed to showRepeatMenu. A key not in the list is shown as "永不" by both
    // callers.
    return listOf(
      "never" to "永不",
      "everyDay" to "每天",
      "weekly" to "每周",
      "perMonth" to "每月",
      "perYear" to "每年",
      "workingDay" to "工作日"
    )
  }

  private fun onSaveClicked() {
    // With no date selected, today's date is saved.
    val calendarDay = calendarView.selectedDate ?: CalendarDay.today()
    val month = calendarDay.month + 1
    // CalendarDay months run 0 to 11, hence the +1. Month and day are
    // zero-padded so the string stays yyyy-MM-dd; month 3 and day 7 become "-03-07" after the
    // year.
    val monthString = if (month < 10) "0" + month else month.toString()

    val day = calendarDay.day
    val dayString = if (day < 10) "0" + day else day.toString()

    val deadDate = calendarDay.year.toString() + "-" + monthString + "-" + dayString
    // Only the date is passed. The time, reminder minutes and repeat method chosen on this screen
    // were already written into facade fields by their pickers. The fragment closes right after
    // the call without waiting for a result.
    facade.saveReminder(deadDate)
    popBackStack()
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_card_remind
  }

  override fun onLazyLoad() {
    super.onLazyLoad()

    // The returned object exposes state and data LiveData, both observed with this fragment as
    // lifecycle owner. An error state logs the message and leaves the screen.
    facade.loadCardInfo().run {
      state.observe(this@CardRemindFragment) { state ->
        if (state.isError) {
          QtLog.logError("obtainHomeData error msg is  ${state.msg?.localizedMessage ?: ""} ")
          popBackStack()
        }
      }
      data.observe(this@CardRemindFragment) {
        topBar.background = ColorUtil.createGradient(it.themeColor)
        calendarView.setSelectionColor(ColorUtil.withAlpha(it.themeColor, 0.25f))
        showDeadline(it)
        // The time row shows facade.expireTime, not a value derived here from gmtDeadline.
        expireTimeView.content = facade.expireTime
        // With no deadline (gmtDeadline 0 or less) the reminder is shown as 0 minutes whatever is
        // stored. For example, gmtDeadline 0 with remindMinutes 60 shows "准时" rather than "提前1小时".
        var displayMinutes = if (it.gmtDeadline > 0L) it.remindMinutes else 0L
        val (_, label) = buildRemindLabel(displayMinutes)
        expireReminderView.content = label
        var currentTitle = buildRepeatOptions().find { item ->
          item.first == it.repeatMethod
        }?.second ?: "永不"
        repeatTypeView.text = currentTitle
      }
    }
  }

  override fun initData() {
    super.initData()
    //设置日历控件头文本 形式
    calendarView.titleAnimationOrientation = MaterialCalendarView.VERTICAL
    calendarView.setTitleFormatter(
      MonthLabelFormatter(
        calendarView.resources.getTextArray(R.array.custom_months_number)
      )
    )

    calendarView.setWeekDayFormatter(
      ArrayWeekDayFormatter(
        calendarView.resources.getTextArray(R.array.custom_weekdays)
      )
    )

    //设置显示上月跟下月的日期
    calendarView.showOtherDates = MaterialCalendarView.SHOW_ALL
    // Together with SHOW_ALL, this lets the user pick the leading and trailing days of
    // neighbouring months that appear in the grid.
    calendarView.setAllowClickDaysOutsideCurrentMonth(true)

    //设置文本样式
    calendarView.setHeaderTextAppearance(R.style.CalendarView_Header_TextAppearance)
    calendarView.setDateTextAppearance(R.style.CalendarView_Date_TextAppearance)
    calendarView.setWeekDayTextAppearance(R.style.CalendarView_WeekDay_TextAppearance)

    //设置每行的高度
    calendarView.tileHeight = DensityUtils.dp2px(baseFragmentActivity, 40f)

    //点击跳转到时间编辑界面
    setThrottledClickListener(expireTimeView) { v ->
      showTimePicker(facade.expireTime)
    }

    // The menu opens on the index derived from the current minutes, so a stored 30 preselects
    // index 2. The chosen value is written to the facade as raw minutes and then relabelled.
    setThrottledClickListener(expireReminderView) { v ->
      val (currentIndex, _) = buildRemindLabel(facade.remindMinutes)
      showExpireReminderMenu(baseFragmentActivity, currentIndex) { selectValue ->
        //设置提醒时间
        facade.remindMinutes = selectValue
        expireReminderView.content = buildRemindLabel(selectValue).second
      }
    }

    // Each click asks the facade for a fresh availability LiveData and observes it with this
    // fragment as owner. When granted, the repeat menu opens; otherwise the pay banner for
    // CARD_REPEAT_METHOD is shown.
    setThrottledClickListener(repeatRootLayout) { view ->
      facade.checkFeatureAvailable().observe(this@CardRemindFragment) { granted ->
        if (granted) {
          showRepeatMenu(baseFragmentActivity, facade.repeatMethod, buildRepeatOptions()) { repeatMethod ->
            facade.repeatMethod = repeatMethod
            var label = buildRepeatOptions().find { item ->
              item.first == repeatMethod
            }?.second ?: "永不"
            repeatTypeView.text = label
          }
        } else {
          // 无权限时弹出付费功能提示
          PayBannerPopupHelper.showPayBanner(baseFragmentActivity, facade.serviceToken, PayFeatures.CARD_REPEAT_METHOD)
        }
      }
    }
  }

  override fun shouldRegisterEventBus() = true

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onBoardUpdate(event: BoardEvent) {
    // Events for other boards are ignored. The comparison uses the boardId of the card cached in
    // facade.currentCardInfo.
    if (event.boardDTO.id != facade.currentCardInfo.boardId) {
      return
    }
    when (event.index) {
      CMD_KANBAN_DELETE -> popBackStack()
      // Updates the cached theme color and repaints the header gradient and the selection color,
      // using the same 0.25 alpha as the initial load.
      CMD_KANBAN_THEME_UPDATE -> {
        facade.currentCardInfo.themeColor = event.boardDTO.themeColor
        topBar.background = ColorUtil.createGradient(event.boardDTO.themeColor)
        calendarView.setSelectionColor(ColorUtil.withAlpha(event.boardDTO.themeColor, 0.25f))
      }
    }
  }

  /**
   * 该方法处理卡片更新的事件
   *
   * @param event 更新的事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onReciveCardUpdateEvent(event: CardEvent) {
    // Only events for the card whose id was set in parseArguments are handled, and index values
    // other than the three below are ignored.
    if (event.cardDTO.id != facade.cardId) {
      return
    }
    when (event.index) {
      CMD_KB_CARD_DELETE -> popBackStack()
      //截止日期发生变化
      CMD_KB_CARD_DEADLINE_UPDATE -> {
        syncDeadline(facade.currentCardInfo, event.cardDTO)
      }
      //提醒时间发生变化
      CMD_KB_CARD_REMIND_UPDATE -> {
        syncRemindMinutes(facade.currentCardInfo, event.cardDTO)
      }
    }
  }


  override fun initViews(rootView: View) {
    super.initViews(rootView)
    contentLayout = findView(rootView, R.id.qmui_content)
    topBar = findView<QMUITopBarLayout>(rootView, R.id.topbar).apply {
      setTitle(getString(R.string.card_remind_title))
      addLeftBackImageButton().apply {
        setColorFilter(Color.WHITE)
        this@CardRemindFragment.setThrottledClickListener(this) {
          popBackStack()
        }
      }
      // The OK button is created here and routed to onSaveClicked.
      rightTextButton = addRightTextButton(
        R.string.kb_common_ok,
        R.id.top_right_btn_ok
      )
      this@CardRemindFragment.setThrottledClickListener(rightTextButton) {
        this@CardRemindFragment.onSaveClicked()
      }
    }
    calendarView = findView(rootView, R.id.calendarView)
    expireTimeView = findView(rootView, R.id.siv_expire_time)
    expireReminderView = findView(rootView, R.id.siv_expire_reminder)
    repeatTypeView = findView(rootView, R.id.tv_repeat_type)
    repeatRootLayout = findView(rootView, R.id.cl_repeat_root)
    // Clears reminders through the facade and closes the screen without confirmation.
    setThrottledClickListener(findView<View>(rootView, R.id.tv_remove_deadline)) {
      facade.clearReminders()
      popBackStack()
    }
  }

  /**
   * Without a cardId argument the fragment pops itself. Otherwise the id goes to the facade, where
   * the card event filter reads it.
   */
  override fun parseArguments(args: Bundle?) {
    super.parseArguments(args)
    val cardId = args?.getString("cardId")
    if (cardId != null) {
      facade.cardId = cardId
    } else {
      popBackStack()
    }
  }

  /**
   * Acts only when the pushed deadline differs from the cached one. It then updates the cached
   * card, reformats the facade time from the new millis, moves the calendar and refreshes the time
   * row. The reminder label is left as it is.
   */
  private fun syncDeadline(currentCardInfo: ComplexCardDTO, cardDTO: CardDTO) {
    // 截止时间发生了变化
    if (currentCardInfo.gmtDeadline != cardDTO.gmtDeadline) {
      currentCardInfo.gmtDeadline = cardDTO.gmtDeadline
      //重新格式化时分
      facade.setExpireTimeFromMillis(currentCardInfo.gmtDeadline)
      showDeadline(currentCardInfo)
      //重新刷新 时间控件
      expireTimeView.content = facade.expireTime
    }
  }

  private fun showDeadline(dto: ComplexCardDTO) {
    // Calendar.MONTH and CalendarDay months are both zero-based. A deadline that is not positive shows today
    // instead.
    val calendarDay = if (dto.gmtDeadline > 0) {
      val calendar = Calendar.getInstance(Locale.getDefault())
      calendar.timeInMillis = dto.gmtDeadline
      CalendarDay.from(
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
      )
    } else {
      CalendarDay.today()
    }
    // Passing false means no animation. The visible month is moved to the deadline's month before
    // that day is selected.
    calendarView.setCurrentDate(
      calendarDay,
      false
    )
    calendarView.setSelectedDate(calendarDay)
  }


  /**
   * 根据提醒分钟数，构建出选中的位置和显示的文案
   */
  private fun buildRemindLabel(remindMinutes: Long): Pair<Int, String> {
    // The returned index is the menu position passed to showExpireReminderMenu. Ranges: below 0
    // maps to 0; exactly 0 maps to 1; 1 to 59 maps to 2; 60 to 1439 maps to 3; 1440 to 2879 maps
    // to 4; 2880 and above maps to 5. For example, 1440 gives (4, "提前1天") and 3000 gives (5,
    // "提前2天").
    return when {
      remindMinutes < 0 -> 0 to "无"
      remindMinutes == 0L -> 1 to "准时"
      remindMinutes in 1..59 -> 2 to "提前5分钟"
      remindMinutes >= 60 && remindMinutes < 1_440 -> 3 to "提前1小时"
      remindMinutes in 1_440..2_879 -> 4 to "提前1天"
      else -> 5 to "提前2天"
    }
  }

  private fun showTimePicker(timeText: String) {
    // The HH:mm text is parsed into a Calendar so the wheels open at the current time. A picked
    // time is formatted back to HH:mm, stored in facade.expireTime and shown in the row.
    val calendar = Calendar.getInstance()
    calendar.time = DateUtils.parseWithPattern(timeText, "HH:mm")
    timePicker = TimePickerBuilder(
      activity,
      OnTimeSelectListener { date, v ->
        val time = DateUtils.formatDate(date.time, "HH:mm")
        facade.expireTime = time
        expireTimeView.content = facade.expireTime
      }
    ).apply {
      setContentTextSize(20)
      setItemVisibleCount(5)
      setBgColor(Color.parseColor("#F4F6FA"))
      setTextColorCenter(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
      setTextColorOut(Color.parseColor("#9C9EB9"))
      setLineSpacingMultiplier(1f)
      setDividerColor(Color.WHITE)
      setGravity(Gravity.CENTER)
      setDate(calendar)
      setLayoutRes(
        R.layout.item_picker_time2,
        CustomListener { v ->
          v.findViewById<View>(R.id.tv_ok)
            .setOnClickListener {
              // The OK view in the custom layout calls returnData, which fires the
              // OnTimeSelectListener above, and then dismisses the picker. It reads the timePicker
              // field, which is assigned once build returns.
              timePicker?.returnData()
              timePicker?.dismiss()
            }
        }
      )
      // Only the hour and minute wheels are shown. Labels are still supplied for all six
      // positions.
      setType(booleanArrayOf(false, false, false, true, true, false))
      setLabel(
        getString(R.string.kb_common_year),
        getString(R.string.kb_common_month),
        getString(R.string.kb_common_day),
        getString(R.string.kb_common_hours),
        getString(R.string.kb_common_minutes),
        getString(R.string.kb_common_seconds)
      )
      setLineSpacingMultiplier(2f)
      setTextXOffset(0, 0, 0, 0, 0, 0)
      isCyclic(false)
      setOutSideCancelable(true)
    }.setDecorView(contentLayout).build()
    timePicker?.show()
  }

  /**
   * Acts only when the minutes differ, updating the cached card and the label. Unlike onLazyLoad,
   * the label here uses the minutes directly without checking gmtDeadline.
   */
  private fun syncRemindMinutes(currentCardInfo: ComplexCardDTO, cardDTO: CardDTO) {
    // 提醒时间发生了变化
    if (currentCardInfo.remindMinutes != cardDTO.remindMinutes) {
      currentCardInfo.remindMinutes = cardDTO.remindMinutes
      //刷新提醒文案
      expireReminderView.content = buildRemindLabel(currentCardInfo.remindMinutes).second
    }
  }
}
