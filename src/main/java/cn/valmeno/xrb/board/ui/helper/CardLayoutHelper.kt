/*
 * Works out how many fixed-width cards fit across the screen and how much right padding is left
 * over, for several card sizes. Each method converts dp sizes to pixels and starts from how many
 * content widths fit once 20dp is removed from each side. It then lowers the count until the cards
 * plus the dividers between them fit, and returns the pair (count, rightPadding).
 * getCardSpanAndPadding reads the width from getScreenSize and logs its inputs, while the others
 * use getScreenWidth.
 */
package cn.valmeno.xrb.board.ui.helper

import android.content.Context
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog

object CardLayoutHelper {

    fun getCardSpanAndPadding(context: Context) : Pair<Int, Int>  {
        val info = DensityUtils.getScreenSize(context)
        val totalWidth = info.x
        val padding = DensityUtils.dp2px(context, 20F)
        val dividerWidth = DensityUtils.dp2px(context, 22.5F)
        val contentWidth = DensityUtils.dp2px(context, 277F)
        val paddingSize = padding*2

        val realWidth = totalWidth - paddingSize
        // If dp2px maps 1dp to 2px and the width is 1440, realWidth is 1360 and count starts at
        // 1360/554 = 2. Then width is 45 + 1108 = 1153, which fits, and rightPadding is 1440 - 40
        // - 1153 = 247.
        var count = realWidth / contentWidth
        var width:Int
        // The loop only lowers count. If the screen is narrower than one card, count starts at 0
        // and width is -dividerWidth, so the loop stops at once with count 0.
        while (true){
            width = (count-1)*dividerWidth + count*contentWidth
            if (width <= realWidth ){
                break
            }
            count--
        }
        // 设置  rightPadding
        val rightPadding = totalWidth - padding - width
        // Logged at error level on every call.
        QtLog.logError("getMyCardSpanAndPadding,totalWith:$totalWidth,2*padding:$paddingSize,realWidth:$realWidth," +
                "contentWidth:$contentWidth,dividerWidth:$dividerWidth,width:$width,count:$count,rightPadding:$rightPadding")
        return count to rightPadding
    }

    @JvmStatic
    fun getLargeCardLayout(context: Context) :Pair<Int, Int> {
        val totalWidth = DensityUtils.getScreenWidth(context)
        val padding = DensityUtils.dp2px(context, 20F)
        val dividerWidth = DensityUtils.dp2px(context, 12F)
        val contentWidth = DensityUtils.dp2px(context, 228F)
        val paddingSize = padding*2

        var count = (totalWidth - paddingSize)/contentWidth
        var width:Int
        while (true){
            // Unlike getCardSpanAndPadding, width here includes both side paddings, so it is
            // compared with the full width. rightPadding is the unused space plus one side's
            // padding.
            width = count*contentWidth + (count-1)*dividerWidth + paddingSize
            if (width <= totalWidth){
                break
            }
            count--
        }
        val rightPadding = totalWidth - width + padding
        return count to rightPadding
    }

    @JvmStatic
    fun getMediumCardLayout(context: Context) : Pair<Int, Int> {
        val totalWidth = DensityUtils.getScreenWidth(context)
        val padding = DensityUtils.dp2px(context, 20F)
        val dividerWidth = DensityUtils.dp2px(context, 12F)
        val contentWidth = DensityUtils.dp2px(context, 152F)
        val paddingSize = padding*2

        // At 2px per dp and a width of 1080, count is 1000/304 = 3 and width is 912 + 48 + 80 =
        // 1040. That fits, so rightPadding is 1080 - 1040 + 40 = 80.
        var count = (totalWidth - paddingSize)/contentWidth
        var width:Int
        while (true){
            width = count*contentWidth + (count-1)*dividerWidth + paddingSize
            if (width <= totalWidth){
                break
            }
            count--
        }
        val rightPadding = totalWidth - width + padding
        return count to rightPadding
    }

    @JvmStatic
    fun getSmallCardLayout(context: Context) :Pair<Int, Int> {
        val totalWidth = DensityUtils.getScreenWidth(context)
        val padding = DensityUtils.dp2px(context, 20F)
        val dividerWidth = DensityUtils.dp2px(context, 12F)
        val contentWidth = DensityUtils.dp2px(context, 160F)
        val paddingSize = padding*2

        var count = (totalWidth - paddingSize)/contentWidth
        var width:Int
        while (true){
            // At 2px per dp and a width of 1080, count starts at 3, giving width 1088, which is
            // too wide. Count drops to 2, width becomes 744 and rightPadding is 376.
            width = count*contentWidth + (count-1)*dividerWidth + paddingSize
            if (width <= totalWidth){
                break
            }
            count--
        }
        val rightPadding = totalWidth - width + padding
        return count to rightPadding
    }

    /**
     * Uses the same sizes as getSmallCardLayout, so it returns the same pair for the same context.
     */
    @JvmStatic
    fun getCompactCardLayout(context: Context) :Pair<Int, Int> {
        val totalWidth = DensityUtils.getScreenWidth(context)
        val padding = DensityUtils.dp2px(context, 20F)
        val dividerWidth = DensityUtils.dp2px(context, 12F)
        val contentWidth = DensityUtils.dp2px(context, 160F)
        val paddingSize = padding*2

        var count = (totalWidth - paddingSize)/contentWidth
        var width:Int
        while (true){
            width = count*contentWidth + (count-1)*dividerWidth + paddingSize
            if (width <= totalWidth){
                break
            }
            count--
        }
        val rightPadding = totalWidth - width + padding
        return count to rightPadding
    }
}
