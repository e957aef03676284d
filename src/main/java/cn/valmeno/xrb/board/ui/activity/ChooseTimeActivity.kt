/*
 * Shows a screen for choosing a deadline date on a calendar, a time of day on a wheel picker and a
 * reminder lead time, and returns them to the caller as an activity result. A lazily created
 * ChooseTimeFacade holds the working state, copied from the launching intent's extras, and every
 * click handler reads or updates it. initData binds the views and the two finishing actions,
 * initListener styles the calendar and wires the time and reminder rows, and afterInit pushes the
 * facade state into the views. The later hooks use lateinit views assigned in initData, so
 * initData must run first.
 */
package cn.valmeno.xrb.board.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.ChooseTimeFacade
import cn.valmeno.xrb.board.ui.helper.MonthLabelFormatter
import cn.valmeno.xrb.board.ui.helper.showExpireReminderMenu
import com.bigkoo.pickerview.view.TimePickerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import im.valmeno.xrb.PayFeatures
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Locale

class ChooseTimeActivity : KBLoginActivity() {
    private var mTimePicker: TimePickerView? = null
    private lateinit var mContent: QMUIWindowInsetLayout
    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var rightTextButton: Button
    private lateinit var mCalendarView: MaterialCalendarView
    private lateinit var mExpireTime: KBSettingItemView
    private lateinit var mExpireReminder: KBSettingItemView

    /**
     * Each extra has a fallback when it is absent: the colour default, a zero deadline (which
     * setCalendarDate shows as today), and zero remind minutes.
     */
    private val mChooseTimeFacade: ChooseTimeFacade by lazy {
        ViewModelProvider(this,
                ChooseTimeFacade.ViewModeFactory(lander.tag))
            .get(ChooseTimeFacade::class.java)
            .apply {
                color = intent.getIntExtra("themeColor", 0xFFD64E)
                deadline = intent.getLongExtra("gmtDeadline", 0)
                savedRemindMinutes = intent.getLongExtra("remindMinutes", 0)
                repeatMethod = intent.getStringExtra("checkId")
                setExpireTimeFromMillis(deadline)
                // remindMinutes starts equal to savedRemindMinutes; the reminder menu changes only
                // remindMinutes, and that is the value sent back on OK.
                remindMinutes = savedRemindMinutes
            }
    }

    override fun isWindowTranslucent() = R.layout.activity_choose_time

    override fun initView() {
        super.initView()
        // 提前创建 ViewModel
        mChooseTimeFacade
    }

    override fun initData() {
        mContent = findViewById(R.id.qmui_content)
        mTopBar = findViewById<QMUITopBarLayout>(R.id.topbar).apply {
            setTitle(getString(R.string.card_remind_title))
            setBackground(ColorUtil.createGradient(Color.WHITE))
            addLeftBackImageButton().apply {
                setColorFilter(Color.WHITE)
                setOnClickListener {
                    finish()
                }
            }
            rightTextButton = addRightTextButton(R.string.kb_common_ok, R.id.top_right_btn_ok)
            setThrottledClickListener(rightTextButton, Consumer<Any> {
                // If the user never picked a day, today's date is used.
                val selectedDate = mCalendarView.selectedDate ?: CalendarDay.today()

                // CalendarDay months are zero-based, so one is added and both parts are
                // zero-padded to match the "yyyy-MM-dd" pattern: month index 2 becomes "03" and
                // day 5 becomes "05".
                val month = if (selectedDate.month + 1 < 10) "0${selectedDate.month + 1}" else "${selectedDate.month + 1}"
                val day = if (selectedDate.day < 10) "0${selectedDate.day}" else "${selectedDate.day}"
                // The date part is joined with the facade's "HH:mm" time string and parsed into
                // epoch milliseconds.
                val dateTime = DateUtils.parseWithPattern("${selectedDate.year}-$month-$day ${mChooseTimeFacade.expireTime}",
                    "yyyy-MM-dd HH:mm")
                    .time
                if (mChooseTimeFacade.isDeadlineChanged(dateTime) && !mChooseTimeFacade.isTodoAtAvailable()) {
                    //非vip用户修改提醒时间，需要提示VIP功能
                    PayBannerPopupHelper.showPayBanner(this@ChooseTimeActivity,
                        mChooseTimeFacade.serviceToken,
                        PayFeatures.CARD_TODO_AT)
                    // Returning here sets no result and keeps the screen open.
                    return@Consumer
                }
                // The result carries the parsed millis, the possibly edited remind minutes and the
                // repeat method exactly as it was received.
                Intent().apply {
                    putExtra("time", dateTime)
                    putExtra("remindMinutes", mChooseTimeFacade.remindMinutes)
                    putExtra("checkId", mChooseTimeFacade.repeatMethod)
                }.also { intent ->
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        }
        mCalendarView = findViewById(R.id.calendarView)
        mExpireTime = findViewById(R.id.siv_expire_time)
        mExpireReminder = findViewById(R.id.siv_expire_reminder)

        // Clearing the deadline returns -1 for both time and remindMinutes and skips the paywall
        // check, while the repeat method is still passed back.
        setThrottledClickListener(findViewById<View>(R.id.tv_remove_deadline), Consumer<Any> {
            Intent().apply {
                putExtra("time", -1L)
                putExtra("remindMinutes", -1L)
                putExtra("checkId", mChooseTimeFacade.repeatMethod)
            }.also { intent ->
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun initListener() {
        mCalendarView.setTitleAnimationOrientation(1)
        mCalendarView.setTitleFormatter(MonthLabelFormatter(mCalendarView.resources.getTextArray(
            R.array.custom_months_number)))
        mCalendarView.setWeekDayFormatter(com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter(mCalendarView.resources.getTextArray(
            R.array.custom_weekdays)))
        mCalendarView.showOtherDates = 7
        mCalendarView.setAllowClickDaysOutsideCurrentMonth(true)
        mCalendarView.setHeaderTextAppearance(R.style.CalendarView_Header_TextAppearance)
        mCalendarView.setDateTextAppearance(R.style.CalendarView_Date_TextAppearance)
        mCalendarView.setWeekDayTextAppearance(R.style.CalendarView_WeekDay_TextAppearance)
        // Tile height is given as 40dp and converted to pixels for the current screen density.
        mCalendarView.tileHeight = DensityUtils.dp2px(this, 40f)
        setThrottledClickListener(mExpireTime, Consumer<Any> {
            // The picker opens at the time currently held by the facade, so reopening it shows the
            // last choice.
            openTimePicker(mChooseTimeFacade.expireTime)
        })
        setThrottledClickListener(mExpireReminder, Consumer<Any> {
            // The menu takes an item index, not minutes: any stored value from 1 to 59 preselects
            // item 2, for example. The callback gets minutes back, and the row label is derived
            // again from those minutes.
            val intValue = reminderOptionFor(mChooseTimeFacade.remindMinutes).first
            showExpireReminderMenu(this, intValue) { minutes ->
                mChooseTimeFacade.remindMinutes = minutes
                mExpireReminder.setContent(reminderOptionFor(minutes).second)
            }
        })
    }


    override fun afterInit() {
        mTopBar.setBackground(ColorUtil.createGradient(mChooseTimeFacade.color))
        mCalendarView.setSelectionColor(ColorUtil.withAlpha(mChooseTimeFacade.color, .25f))
        setCalendarDate(mChooseTimeFacade.deadline)
        mExpireTime.setContent(mChooseTimeFacade.expireTime)
        // This reads savedRemindMinutes, which equals remindMinutes at this point because the
        // facade copies one into the other when it is created.
        mExpireReminder.setContent(reminderOptionFor(mChooseTimeFacade.savedRemindMinutes).second)
    }

    /**
     * A deadline that is zero or negative falls back to today; a positive one is converted in the
     * default-locale calendar.
     */
    private fun setCalendarDate(gmtDeadline: Long) {
        val day: CalendarDay = when {
            gmtDeadline > 0 -> {
                val cal = Calendar.getInstance(Locale.getDefault())
                cal.timeInMillis = gmtDeadline
                // Calendar.MONTH and CalendarDay months are both zero-based.
                CalendarDay.from(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
            }
            else -> CalendarDay.today()
        }
        // Moves the visible month without smooth scrolling and also selects the day, because the
        // OK handler reads selectedDate.
        mCalendarView.setCurrentDate(day, false)
        mCalendarView.selectedDate = day
    }


    /**
     * Only hour and minute come out of the parse, so the picker's starting position uses just
     * those fields.
     */
    private fun openTimePicker(selectedTime: String) {
        val cal = Calendar.getInstance()
        cal.time = DateUtils.parseWithPattern(selectedTime, "HH:mm")
        // A new picker is built on each click and kept in mTimePicker so the custom OK button in
        // its layout can reach it. The select callback stores the chosen time back as "HH:mm" and
        // refreshes the row.
        mTimePicker = com.bigkoo.pickerview.builder.TimePickerBuilder(this, com.bigkoo.pickerview.listener.OnTimeSelectListener { date, _ ->
            //选中事件回调
            mChooseTimeFacade.expireTime = DateUtils.formatDate(date.time, "HH:mm")
            mExpireTime.setContent(mChooseTimeFacade.expireTime)
        }).apply {
            setContentTextSize(20)
            setItemVisibleCount(5)
            setBgColor(Color.parseColor("#F4F6FA"))
            setTextColorCenter(ContextCompat.getColor(this@ChooseTimeActivity,
                R.color.text_color_030E2C_85))
            setTextColorOut(Color.parseColor("#9C9EB9"))
            setLineSpacingMultiplier(1f)
            setDividerColor(-1)
            setGravity(17)
            setDate(cal)
            // The custom layout supplies its own OK button: returnData fires the select listener
            // above, then dismiss closes the picker.
            setLayoutRes(R.layout.item_picker_time2, com.bigkoo.pickerview.listener.CustomListener { v: View ->
                v.findViewById<View>(R.id.tv_ok).setOnClickListener {
                    mTimePicker?.returnData()
                    mTimePicker?.dismiss()
                }
            })
            // The six flags follow the year, month, day, hour, minute, second order of setLabel,
            // so only the hour and minute wheels are shown.
            setType(booleanArrayOf(false, false, false, true, true, false))
            setLabel(getString(R.string.kb_common_year),
                getString(R.string.kb_common_month),
                getString(R.string.kb_common_day),
                getString(R.string.kb_common_hours),
                getString(R.string.kb_common_minutes),
                getString(R.string.kb_common_seconds))
            setLineSpacingMultiplier(2f)
            setTextXOffset(0, 0, 0, 0, 0, 0)
            isCyclic(false)
            setOutSideCancelable(true)
            // The picker is attached inside the activity's content layout.
            setDecorView(mContent)
        }.build()
        mTimePicker?.show()
    }

    /**
     * Maps stored minutes to a reminder menu index and label by range: -1 gives 0 "无", 0 gives 1,
     * 30 gives 2, 90 gives 3, 1440 gives 4, and 2880 or more gives 5. Values inside a range all
     * collapse onto one menu item.
     */
    private fun reminderOptionFor(minutes: Long): Pair<Int, String> {
        return when {
            minutes < 0 -> {
                0 to "无"
            }
            minutes == 0L -> {
                1 to "准时"
            }
            minutes in 1L..59L -> {
                2 to "提前5分钟"
            }
            minutes in 60L until 1440L -> {
                3 to "提前1小时"
            }
            minutes in 1440L until 2880L -> {
                4 to "提前1天"
            }
            else -> 5 to "提前2天"
        }

    }

}
