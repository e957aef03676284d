package cn.valmeno.xrb.board.ui.helper.preview

import androidx.fragment.app.FragmentActivity
import cn.valmeno.xrb.base.ui.helper.preview.CustomController
import com.github.iielse.imageviewer.core.d_2
import kotlin.reflect.KFunction

/**
 * Des：Photos are long pressed
 */
class PhotoLongClickController(context: FragmentActivity, private val longClick: KFunction<Unit>) :
    CustomController(context) {
    /**
     * longClick must take exactly one d_2 argument, or the cast to (d_2) -> Unit fails at runtime.
     */
    override fun a(data: d_2) {
        (longClick as (d_2) -> Unit).invoke(data)
    }
}
