/*
 * Supplies no overlay to the image viewer: provideView returns null for every parent.
 */
package cn.valmeno.xrb.base.ui.helper.preview

import android.view.View
import android.view.ViewGroup
import com.github.iielse.imageviewer.core.OverlayCustomizer

/**
 * 大图预览上不另加控件：图片上方不叠任何视图
 */
class PreviewOverlay : OverlayCustomizer {
    override fun provideView(parent: ViewGroup): View? = null
}
