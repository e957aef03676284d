package cn.valmeno.xrb.base.ui.helper.preview

import android.widget.ImageView
import com.github.iielse.imageviewer.core.Transformer

/**
 * 大图预览的过渡起点：主页面（"page_main"）里该图片 id 对应的缩略图，没有则为 null
 */
class PreviewTransformer : Transformer {
    /**
     * Only thumbnails registered under "page_main" are found; ids registered under other pages
     * give null.
     */
    override fun getView(key: Long): ImageView? = ImagePreviewHelper.getViewMap("page_main")[key]
}
