/*
 * Finds the Activity that hosts a view by unwrapping its context, and loads drawables through
 * ContextCompat.
 */
package cn.valmeno.xrb.base.ui.helper.preview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * 从视图找到所在的 Activity，按 Activity 取图片资源
 */
object ActivityResolver {

    /** 沿 ContextWrapper 向上找；视图不在 Activity 里时为 null */
    @JvmStatic
    fun getActivity(view: View): Activity? {
        var context: Context? = view.context
        // Activity is itself a ContextWrapper, so it is tested before unwrapping. The loop ends at
        // the first context that is not a wrapper, or at null.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        // For example, an application context unwraps to its base context and so returns null
        // here.
        return null
    }

    @JvmStatic
    fun getDrawable(activity: Activity, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(activity, res)
}
