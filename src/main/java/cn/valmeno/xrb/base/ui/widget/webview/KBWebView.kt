/*
 * A WebView subclass configures its settings once at construction, keeps each added bridge in a
 * name map, and wraps whatever chrome client is set in BridgeChromeClient. When a page reaches
 * full progress, the wrapper injects a script built from the map. It later answers that script's
 * prompt calls by reflection on the stored objects, and it passes each other callback it overrides
 * to the wrapped client.
 */
package cn.valmeno.xrb.base.ui.widget.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import java.lang.reflect.Method

/**
 * 应用内网页用的 WebView（QMUI 的 QMUIWebView，可放进 QMUIWebViewContainer）：开启 JavaScript 与 DOM 存储，
 * 页面按宽度自适应，http 与 https 混合内容可加载。
 *
 * QMUIWebView drops every bridge (its addJavascriptInterface is empty), yet the app's pages call theirs: each bridge
 * is kept here, its one-string @JavascriptInterface methods are given to the page by script once the page has
 * loaded, and the script's calls come back as prompt() messages "kbbridge:<name>.<method>" that the chrome client
 * answers by calling that method.
 */
class KBWebView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : QMUIWebView(context, attrs) {
    /**
     * Keyed by the page-side name; adding another object under the same name replaces the first.
     */
    private val bridges = HashMap<String, Any>()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        bridges[name] = obj
    }

    /**
     * Example: bridge "app" with share(String) yields
     * window.app=window.app||{};window.app.share=function(a){return
     * prompt('kbbridge:app.share',a)}; so the argument travels as prompt's default value.
     */
    private fun bridgeScript() = bridges.entries.joinToString("") { (name, bridge) ->
        "window.$name=window.$name||{};" + bridge.javaClass.methods.filter { it.isBridgeMethod() }
            .joinToString("") { "window.$name.${it.name}=function(a){return prompt('$PREFIX$name.${it.name}',a)};" }
    }

    private fun Method.isBridgeMethod() =
        isAnnotationPresent(JavascriptInterface::class.java) && parameterTypes.contentEquals(arrayOf(String::class.java))

    override fun setWebChromeClient(client: WebChromeClient?) {
        // A null client is replaced by a plain WebChromeClient, so the wrapper is installed either
        // way; injection and prompt answers happen only through this wrapper.
        super.setWebChromeClient(BridgeChromeClient(client ?: WebChromeClient()))
    }

    private inner class BridgeChromeClient(private val client: WebChromeClient) : WebChromeClient() {
        override fun onJsPrompt(view: WebView, url: String?, message: String?, defaultValue: String?, result: JsPromptResult): Boolean {
            // Prompts without the prefix, unknown bridge names and unknown methods go to the
            // wrapped client unchanged.
            if (message == null || !message.startsWith(PREFIX)) return client.onJsPrompt(view, url, message, defaultValue, result)
            val (name, method) = message.substring(PREFIX.length).split('.', limit = 2)
            val bridge = bridges[name] ?: return client.onJsPrompt(view, url, message, defaultValue, result)
            val target = bridge.javaClass.methods.firstOrNull { it.name == method && it.isBridgeMethod() }
                ?: return client.onJsPrompt(view, url, message, defaultValue, result)
            // The method's result as a string, or null, is confirmed as the prompt's answer;
            // returning true tells the WebView the prompt is handled, so no dialog appears.
            result.confirm(target.invoke(bridge, defaultValue)?.toString())
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // If progress reports 100 again, the script runs again; the ||{} keeps an existing
            // object, so a repeat only reassigns its functions.
            if (newProgress == 100 && bridges.isNotEmpty()) view.evaluateJavascript(bridgeScript(), null)
            client.onProgressChanged(view, newProgress)
        }

        /**
         * Only the callbacks overridden here reach the wrapped client; any other gets
         * WebChromeClient's own behaviour.
         */
        override fun onReceivedTitle(view: WebView, title: String?) = client.onReceivedTitle(view, title)

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) = client.onShowCustomView(view, callback)

        override fun onHideCustomView() = client.onHideCustomView()

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams) =
            client.onShowFileChooser(webView, filePathCallback, fileChooserParams)

        override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult) = client.onJsAlert(view, url, message, result)

        override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult) = client.onJsConfirm(view, url, message, result)

        override fun onPermissionRequest(request: PermissionRequest) = client.onPermissionRequest(request)

        override fun onPermissionRequestCanceled(request: PermissionRequest) = client.onPermissionRequestCanceled(request)
    }

    private companion object {
        const val PREFIX = "kbbridge:"
    }
}
