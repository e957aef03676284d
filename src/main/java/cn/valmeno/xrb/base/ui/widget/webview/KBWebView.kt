package cn.valmeno.xrb.base.ui.widget.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import com.qmuiteam.qmui.widget.webview.QMUIWebView

/**
 * 应用内网页用的 WebView（QMUI 的 QMUIWebView，可放进 QMUIWebViewContainer）：开启 JavaScript 与 DOM 存储，
 * 页面按宽度自适应，http 与 https 混合内容可加载。
 */
class KBWebView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : QMUIWebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
}
