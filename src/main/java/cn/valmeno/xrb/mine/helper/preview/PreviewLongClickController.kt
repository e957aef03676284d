package cn.valmeno.xrb.mine.helper.preview

import androidx.fragment.app.FragmentActivity
import cn.valmeno.xrb.base.ui.helper.preview.CustomController
import com.github.iielse.imageviewer.core.Photo
import kotlin.reflect.KFunction

class PreviewLongClickController(context: FragmentActivity, private val longClick: KFunction<Unit>) : CustomController(context) {

    override fun onLongClick(data: Photo) {
        // longClick must take exactly one Photo argument, or this cast fails at runtime.
        @Suppress("UNCHECKED_CAST")
        (longClick as (Photo) -> Unit).invoke(data)
    }
}
