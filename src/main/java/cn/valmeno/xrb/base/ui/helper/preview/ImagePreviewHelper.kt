/*
 * Keeps one static map from page name to a map of image id to thumbnail view. A page's inner map
 * is created the first time it is requested.
 */
package cn.valmeno.xrb.base.ui.helper.preview

import android.widget.ImageView

/**
 * 按页面记下列表里正显示着的缩略图（键为图片 id），大图预览打开、关闭时由 PreviewTransformer 找回对应的缩略图。
 * 页面销毁时 release 清掉该页的记录。
 */
class ImagePreviewHelper {
    companion object {
        /**
         * Entries, and the ImageViews they hold, stay in this map until release is called for
         * their page.
         */
        private val pages = HashMap<String, MutableMap<Long, ImageView>>()

        /**
         * getOrPut creates an empty map on the first call, so callers can put into the result
         * directly.
         */
        @JvmStatic
        fun getViewMap(page: String): MutableMap<Long, ImageView> = pages.getOrPut(page) { HashMap() }

        @JvmStatic
        fun release(page: String) {
            pages.remove(page)
        }
    }
}
