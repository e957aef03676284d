/*
 * Text view that, when needBottomBar is set, paints a rounded bar in a fixed resource colour
 * behind the lower half of its text.
 */
package cn.valmeno.xrb.board.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.board.ui.R

class MenuTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val bottomBarColor = ContextCompat.getColor(context, R.color.kb_app_color_65)
    var needBottomBar = false
    private val bottomBarDrawable = GradientDrawable()
    override fun onDraw(canvas: Canvas) {
        if (needBottomBar) {
            val barWidth = DensityUtils.dp2px(context, 10f)
            val viewHeight = height
            bottomBarDrawable.setColor(bottomBarColor)
            // Top is height/2 in integers, bottom adds height/2 as a float then truncates: height
            // 41 gives 20 and 40. Both sides are inset by paddingLeft.
            bottomBarDrawable.setBounds(
                paddingLeft,
                1 * viewHeight / 2,
                width - paddingLeft,
                (1 * viewHeight / 2 + (viewHeight * 1f / 2)).toInt()
            )
            bottomBarDrawable.cornerRadius = barWidth.toFloat()
            bottomBarDrawable.draw(canvas)
        }
        // The bar is drawn first so the text lands on top of it.
        super.onDraw(canvas)
    }
}
