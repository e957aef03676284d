/*
 * Computes square tile sizes for three grid layouts (case, group kanban and theme) and stores them
 * as strings in KVService. For each layout, a portrait function saves a tile width derived from
 * the screen width. A matching landscape function reads that stored width back and saves how many
 * tiles fit across the given width. Each landscape function therefore needs its portrait
 * counterpart to have run first; with no stored width, or a width of zero or less, it returns
 * without writing.
 */
package cn.valmeno.xrb.board.service

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog

/**
 * Each WIDTH key is written by a portrait function and read by the matching update function. Each
 * COUNT key is only written here.
 */
private const val PORTRAIT_THEME_SQUARE_WIDTH = "portraitThemeSquareWidth"

private const val LANDSCAPE_THEME_SQUARE_COUNT = "landscapeThemeSquareCount"

private const val PORTRAIT_GROUP_KANBAN_SQUARE_WIDTH = "portraitGroupKanbanSquareWidth"

private const val LANDSCAPE_GROUP_KANBAN_SQUARE_COUNT = "landscapeGroupKanbanSquareCount"

private const val PORTRAIT_CASE_SQUARE_WIDTH = "portraitCaseSquareWidth"

private const val LANDSCAPE_CASE_SQUARE_COUNT = "landscapeCaseSquareCount"

/**
 * 获取竖屏时正方形占4个的宽度并保存
 * w = (总的宽度 - 16dp * 5) / 4
 *
 * @param context Context
 * @param screenWidth Int
 */
fun savePortraitCaseSquareWidth(context: Context, screenWidth: Int) {
    // Integer division truncates. Assuming dp2px(16F) gives 48 px, a width of 1080 yields (1080 -
    // 240) / 4 = 210.
    val squareWidth = (screenWidth - DensityUtils.dp2px(context, 16F) * 5) / 4
    ServiceRouter.getService(KVService::class.java).put(PORTRAIT_CASE_SQUARE_WIDTH, squareWidth.toString())
}

/**
 * 获取能起始位横屏时展示多少个正方形
 *
 * @param context Context
 * @param screenWidth Int
 */
fun updateLandscapeCaseCount(context: Context, screenWidth: Int) {
    val portraitCaseSquareWidth =
        ServiceRouter.getService(KVService::class.java).get(PORTRAIT_CASE_SQUARE_WIDTH)
            ?: return
    // The stored value is a string, so it is parsed back to an Int before dividing.
    val squareWidth = portraitCaseSquareWidth.toInt()
    if (squareWidth <= 0) return

    // Subtracts two 25dp margins and three 16dp gaps. Assuming 75 px and 48 px, a width of 1920
    // with the stored 210 gives (1920 - 150 - 144) / 210 = 7.
    val squareCount =
        ((screenWidth - DensityUtils.dp2px(context, 25F) * 2) - DensityUtils.dp2px(
            context,
            16F
        ) * 3) / squareWidth
    ServiceRouter.getService(KVService::class.java).put(
        LANDSCAPE_CASE_SQUARE_COUNT,
        squareCount.toString()
    )
}

/**
 * 获取竖屏时正方形占3个的宽度并保存
 *
 * @param context Context
 * @param screenWidth Int
 */
fun savePortraitGroupKanbanSquareWidth(context: Context, screenWidth: Int) {
    // Assuming dp2px(16F) gives 48 px, a width of 1080 yields (1080 - 192) / 3 = 296.
    val squareWidth = (screenWidth - DensityUtils.dp2px(context, 16F) * 4) / 3
    ServiceRouter.getService(KVService::class.java)
        .put(PORTRAIT_GROUP_KANBAN_SQUARE_WIDTH, squareWidth.toString())
}

/**
 * 获取能起始位横屏时展示多少个正方形
 * 个数 = (总的宽度 - 25dp * 2 - 16dp * 2) / 竖屏时的宽度
 *
 * @param context Context
 * @param screenWidth Int
 */
fun updateLandscapeGroupKanbanCount(context: Context, screenWidth: Int) {
    val portraitCaseSquareWidth =
        ServiceRouter.getService(KVService::class.java).get(PORTRAIT_GROUP_KANBAN_SQUARE_WIDTH)
            ?: return
    val squareWidth = portraitCaseSquareWidth.toInt()
    if (squareWidth <= 0) return

    // Two 16dp gaps here versus three for the case layout. With 1920 and the stored 296: (1920 -
    // 150 - 96) / 296 = 5.
    val squareCount =
        ((screenWidth - DensityUtils.dp2px(context, 25F) * 2) - DensityUtils.dp2px(
            context,
            16F
        ) * 2) / squareWidth
    ServiceRouter.getService(KVService::class.java).put(
        LANDSCAPE_GROUP_KANBAN_SQUARE_COUNT,
        squareCount.toString()
    )
}

/**
 * 计算竖屏时正方形的宽度并保存
 * width = (总的宽度 - 25dp * 2 - 16dp * 8) / 9
 *
 * @param context Context
 * @param width Int
 */
fun calculatePortraitThemeSquareWidth(context: Context, width: Int) {
    // On a narrow width this can be zero or negative. The update functions skip a stored width of
    // zero or less, so no count is written then.
    val remainingWidth =
        width - DensityUtils.dp2px(context, 25F) * 2 - DensityUtils.dp2px(context, 16F) * 8
    QtLog.logWarn("calculateSquareWidth:remainingWidth 1 = $remainingWidth")
    // With 1080 and 75/48 px: 1080 - 150 - 384 = 546, and 546 / 9 = 60.
    val squareWidth = remainingWidth / 9
    ServiceRouter.getService(KVService::class.java)
        .put(PORTRAIT_THEME_SQUARE_WIDTH, squareWidth.toString())

}

/**
 * 获取能起始位横屏时展示多少个正方形
 * 个数 = (总的宽度 - 25dp * 2 - 16dp * 8) / 竖屏时的宽度
 *
 * @param context Context
 * @param screenWidth Int
 */
fun updateLandscapeThemeCount(context: Context, screenWidth: Int) {
    val portraitThemeSquareWidth =
        ServiceRouter.getService(KVService::class.java).get(PORTRAIT_THEME_SQUARE_WIDTH)
            ?: return
    val squareWidth = portraitThemeSquareWidth.toInt()
    if (squareWidth <= 0) return

    // Uses the same margins and gaps as the portrait calculation. With 1920 and the stored 60:
    // (1920 - 150 - 384) / 60 = 23.
    val squareCount =
        ((screenWidth - DensityUtils.dp2px(context, 25F) * 2) - DensityUtils.dp2px(
            context,
            16F
        ) * 8) / squareWidth
    ServiceRouter.getService(KVService::class.java).put(
        LANDSCAPE_THEME_SQUARE_COUNT,
        squareCount.toString()
    )
}
