/*
 * Links one image viewer builder to the long-press handling of subclasses. attach stores the
 * builder, and refresh reshows it. Until attach has run, viewer is null, so refresh and
 * notifyChanged do nothing.
 */
package cn.valmeno.xrb.base.ui.helper.preview

import androidx.fragment.app.FragmentActivity
import com.github.iielse.imageviewer.ImageViewerBuilder
import com.github.iielse.imageviewer.core.Photo

/**
 * 大图预览的控制器：attach 记下要控制的预览，子类在 onLongClick 里处理长按的图片；
 * 图片有改动（改名、设封面、删除）后 notifyChanged/refresh 让预览按数据源重新加载。
 */
abstract class CustomController(protected val activity: FragmentActivity) {
    private var viewer: ImageViewerBuilder? = null

    fun attach(viewer: ImageViewerBuilder) {
        this.viewer = viewer
        // Each long-pressed Photo is handed straight to the subclass.
        viewer.setOnPhotoLongClickListener { onLongClick(it) }
    }

    abstract fun onLongClick(data: Photo)

    /** 这张图片的数据变了 */
    fun notifyChanged(photo: Photo) {
        // The photo argument is not used: the whole viewer is shown again.
        refresh()
    }

    /** 按数据源重新打开预览 */
    fun refresh() {
        // Does nothing before attach, because viewer is still null.
        viewer?.show()
    }
}
