/*
 * Works out how many cards fit across one row, with dp sizes converted to pixels through
 * DensityUtils. calculateSpanCount, which getSpanCount returns unchanged, splits an available
 * width into 20dp padding plus 4dp divider slots. That width is 277dp on tablets or screen width
 * minus 98dp otherwise, less 20dp either way. getSpanAndPadding fits 277dp cards with 22.5dp gaps
 * into the screen width minus 20dp per side, and also returns the space left on the right.
 */
package cn.valmeno.xrb.mine

import android.content.Context
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import kotlin.math.floor

object CardSpanHelper {

/*
 * 卡片 spanCount 计算工具
 */

fun calculateSpanCount(context: Context): Int {
    // 卡片宽度
    val cardWidth = if (DeviceUtils.isTablet(context)) {
        DensityUtils.dp2px(context, 277f)
    } else {
        DensityUtils.getScreenSize(context).x - DensityUtils.dp2px(context, 98f)
    }.let {
        // 减去20dp
        it - DensityUtils.dp2px(context, 20f)
    }
    // 卡片分割线宽度
    val lineWidth = DensityUtils.dp2px(context, 4f)
    // 卡片边距
    val paddingWidth = DensityUtils.dp2px(context, 20f)
    val span = floor((cardWidth * 1.0 / (paddingWidth + lineWidth))).toInt()
    var remain = cardWidth - paddingWidth * span - lineWidth * (span - 1)
    // The last card needs no divider, so a leftover of at least one padding adds one more span.
    if (remain>=paddingWidth) {
        return span + 1
    } else {
        return span
    }
}

fun getSpanCount(context: Context): Int {
    return calculateSpanCount(context)
}

fun getSpanAndPadding(context: Context): Pair<Int, Int> {
    val totalWith = DensityUtils.getScreenSize(context).x
    val padding = DensityUtils.dp2px(context, 20f)
    val dividerWidth = DensityUtils.dp2px(context, 22.5f)
    val contentWidth = DensityUtils.dp2px(context, 277f)
    val realWidth = totalWith - 2 * padding
    var count = realWidth / contentWidth
    var width: Int = contentWidth * count + (count - 1) * dividerWidth
    // The first division ignores dividers, so the count can be too high: with 560dp usable, count
    // starts at 2, but 576dp does not fit, so it drops to 1.
    while (width > realWidth) {
        count--
        width = contentWidth * count + (count - 1) * dividerWidth
    }
    // This is the space right of the cards after the left padding, and it includes the right 20dp.
    val rightPadding = totalWith - padding - width
    QtLog.logError(
        "getMyCardSpanAndPadding," +
            "totalWith:$totalWith," +
            "2*padding:${2 * padding}," +
            "realWidth:$realWidth," +
            "contentWidth:$contentWidth," +
            "dividerWidth:$dividerWidth," +
            "width:$width," +
            "count:$count," +
            "rightPadding:$rightPadding"
    )
    return Pair(count, rightPadding)
}
}
