package cn.valmeno.xrb.board.ui.helper

import android.text.SpannableStringBuilder
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.format.TitleFormatter

class MonthLabelFormatter(private val monthLabels: Array<CharSequence>) : TitleFormatter {

    init {
        // The index day.month can reach 11, so twelve labels are required.
        if (monthLabels.size < 12) {
            throw IllegalArgumentException("Label array is too short")
        }
    }

    override fun format(day: CalendarDay): CharSequence {
        // Gives "<year>年 <label>月"; March (month 2) reads monthLabels[2].
        return SpannableStringBuilder().append(day.year.toString()).append("年").append(" ").append(monthLabels[day.month]).append("月")
    }
}
