package cn.valmeno.xrb.board.ui.helper.preview

import androidx.fragment.app.FragmentActivity
import cn.valmeno.xrb.base.ui.helper.preview.CustomController
import com.github.iielse.imageviewer.core.Photo
import kotlin.reflect.KFunction

/**
 * Des：Photos are long pressed
 */
class PhotoLongClickController(context: FragmentActivity, private val longClick: KFunction<Unit>) :
    CustomController(context) {
    /**
     * longClick must take exactly one Photo argument, or the cast to (Photo) -> Unit fails at runtime.
     */
    override fun onLongClick(data: Photo) {
        (longClick as (Photo) -> Unit).invoke(data)
    }
}
