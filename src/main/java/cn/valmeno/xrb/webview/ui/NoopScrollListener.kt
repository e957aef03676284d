package cn.valmeno.xrb.webview.ui

import android.webkit.WebView

import cn.valmeno.xrb.base.ui.widget.webview.KBUIWebView

internal object NoopScrollListener :
    KBUIWebView.OnScrollChangeListener {
    override fun onScrollChange(view: WebView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

    }
}
