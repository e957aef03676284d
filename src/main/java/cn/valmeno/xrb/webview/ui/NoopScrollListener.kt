/*
 * Supplies a QMUIWebView scroll-change listener that ignores every scroll event reported to it.
 */
package cn.valmeno.xrb.webview.ui

import android.webkit.WebView

import com.qmuiteam.qmui.widget.webview.QMUIWebView

internal object NoopScrollListener :
    QMUIWebView.OnScrollChangeListener {
    override fun onScrollChange(view: WebView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

    }
}
