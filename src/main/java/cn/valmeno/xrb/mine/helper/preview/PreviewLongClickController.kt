package cn.valmeno.xrb.mine.helper.preview

import androidx.fragment.app.FragmentActivity
import cn.valmeno.xrb.base.ui.helper.preview.CustomController
import com.github.iielse.imageviewer.core.d_2
import kotlin.reflect.KFunction

class PreviewLongClickController(context: FragmentActivity, private val longClick: KFunction<Unit>) : CustomController(context) {

    override fun onLongClick(data: d_2) {
        // longClick must take exactly one d_2 argument, or this cast fails at runtime.
        @Suppress("UNCHECKED_CAST")
        (longClick as (d_2) -> Unit).invoke(data)
    }
}
