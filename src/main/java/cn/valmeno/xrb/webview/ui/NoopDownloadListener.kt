/*
 * Supplies a DownloadListener whose onDownloadStart does nothing, so download requests handed to
 * it are dropped.
 */
package cn.valmeno.xrb.webview.ui

import android.webkit.DownloadListener

internal object NoopDownloadListener :
    DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long,
    ) {

    }
}
