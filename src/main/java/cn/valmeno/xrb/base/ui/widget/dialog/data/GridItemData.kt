/*
 * Pairs an optional text with an optional drawable, both defaulting to null.
 */
package cn.valmeno.xrb.base.ui.widget.dialog.data

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
class GridItemData(
    val text: String? = null,
    val drawable: Drawable? = null
)
