/*
 * Holds one text entry; textSize and textColor default to -1 and action to null, and @JvmOverloads
 * gives Java callers the shorter constructors.
 */
package cn.valmeno.xrb.base.ui.widget.dialog.data

import androidx.annotation.ColorInt
import androidx.annotation.Keep

@Keep
class ListItemData @JvmOverloads constructor(
        val text: String,
        val textSize: Int = -1,// 默认-1
        @ColorInt val textColor: Int = -1,
        val action: String? = null
)
