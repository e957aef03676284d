/*
 * Lays out a vertical bottom-sheet container whose background and corner radius come from the QMUI
 * theme, and caps its size while measuring. The init block reads three theme values once: the
 * minimum height for percent sizing, the height percent and the maximum width. onMeasure uses
 * them. On tablets only the height is limited, judged against the real screen size; on other
 * devices the width is clamped to the maximum width and the height to a percent of the offered
 * size.
 */
package cn.valmeno.xrb.base.ui.widget.dialog.ext

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View.MeasureSpec
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import com.qmuiteam.qmui.R
import com.qmuiteam.qmui.skin.QMUISkinHelper
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.layout.QMUILinearLayout

class QMUIBottomSheetRootLayoutV2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : QMUILinearLayout(context, attrs) {
    private val usePercentMinHeight: Int
    private val heightPercent: Float
    private val maxWidth: Int
    init {
        orientation = VERTICAL
        background = QMUIResHelper.getAttrDrawable(context, R.attr.qmui_skin_support_bottom_sheet_bg)
        val tintHelper = QMUISkinValueBuilder.acquire()
        tintHelper.background(R.attr.qmui_skin_support_bottom_sheet_bg)
        QMUISkinHelper.setSkinValue(this, tintHelper)
        // Releasing hands the builder back once its value has been set on this view.
        tintHelper.release()
        val radius = QMUIResHelper.getAttrDimen(context, R.attr.qmui_bottom_sheet_radius)
        // With no positive radius the corners are left as they are.
        if (radius > 0) {
            this.setRadius(radius, 3)
        }
        usePercentMinHeight = QMUIResHelper.getAttrDimen(context, R.attr.qmui_bottom_sheet_use_percent_min_height)
        heightPercent = QMUIResHelper.getAttrFloatValue(context, R.attr.qmui_bottom_sheet_height_percent)
        maxWidth = QMUIResHelper.getAttrDimen(context, R.attr.qmui_bottom_sheet_max_width)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        if (DeviceUtils.isTablet(context)) {

            // The pair is swapped in landscape, so second takes the screen's y size in portrait
            // and its x size in landscape.
            val getRealSize: Pair<Int, Int> =
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // 竖屏
                    DensityUtils.getRealScreenSize(context).let { Pair(it.x, it.y) }
                } else {
                    DensityUtils.getRealScreenSize(context).let { Pair(it.y, it.x) }
                }

            val parentHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
            val screenHeight: Float = getRealSize.second.toFloat()

            // With percent 0.75 and screen height 2000, a 1600 parent (at least 1500) gets an
            // AT_MOST 1200 spec, while a 1400 parent keeps its own spec.
            val heightSpec = if (parentHeight >= screenHeight * heightPercent) {

                MeasureSpec
                    .makeMeasureSpec((parentHeight * heightPercent).toInt(), MeasureSpec.AT_MOST)
            } else
                heightMeasureSpec
            super.onMeasure(widthMeasureSpec, heightSpec)
        } else {

            var recommendWidthMeasure = widthMeasureSpec
            val speWidth = MeasureSpec.getSize(recommendWidthMeasure)
            val mode = MeasureSpec.getMode(recommendWidthMeasure)

            // Only the size is clamped and the mode is kept: an EXACTLY 1080 spec with maxWidth
            // 800 becomes EXACTLY 800.
            if (speWidth > maxWidth) {
                recommendWidthMeasure = MeasureSpec.makeMeasureSpec(maxWidth, mode)
            }
            val speHeight = MeasureSpec.getSize(heightMeasureSpec)
            // Below usePercentMinHeight the offered height spec is passed on unchanged.
            val recommendHeightMeasure: Int = if (speHeight >= usePercentMinHeight) {
                MeasureSpec
                    .makeMeasureSpec((speHeight * heightPercent).toInt(), MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }
            super.onMeasure(recommendWidthMeasure, recommendHeightMeasure)
        }
    }
}
