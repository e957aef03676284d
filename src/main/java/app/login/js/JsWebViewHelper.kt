/*
 * Sets up a WebView so a login page can call into a JsBridge, which reports back through the given
 * BridgeListener. From API 17 the bridge is added directly as a JavaScript interface. Below API
 * 17, JsWebViewClient injects a script at each page start that defines the same object over
 * prompt(), and JsPromptChromeClient catches those prompts and forwards the method name to
 * jsBridge._invoke. The constructor also turns on JavaScript, DOM storage, zoom and cookie
 * syncing, so it runs before any page is loaded.
 */
package app.login.js

import android.graphics.Bitmap
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.valmeno.lib.open.login.webview.JsBridge

import org.json.JSONException
import org.json.JSONObject

class JsWebViewHelper(@JvmField val webView: WebView, callback: JsBridge.BridgeListener) : JsBridge.BridgeHost {

    /**
     * Passes this helper as the bridge host; it is internal so the inner prompt client can reach
     * it.
     */
    internal val jsBridge: JsBridge = JsBridge(callback,this)

    init {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The page sees the bridge as window.ValmenoJSBridge, the same name the injected
            // script defines below API 17.
            webView.addJavascriptInterface(jsBridge, "ValmenoJSBridge");
        } else {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        webView.webChromeClient = JsPromptChromeClient()
        webView.webViewClient = JsWebViewClient()

        val webSettings = webView.settings
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND

        // createInstance has to come before getInstance, which otherwise throws.
        CookieSyncManager.createInstance(webView.context)
        CookieSyncManager.getInstance().sync()
    }

    // Below API 17 the page reaches the bridge through prompt() calls prefixed with "QT_JS:"
    inner class JsPromptChromeClient : WebChromeClient() {


        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                "message " + message
                // Prompts without the prefix fall through to the default handling below.
                if(message.startsWith("QT_JS:")){

                    try {
                        val message = message.replace("QT_JS:", "")
                        val messageJson = JSONObject(message)
                        // Takes the first entry of the args array as the method name, so
                        // {"args":["x"]} calls _invoke("x"); a missing args key throws
                        // JSONException, which is caught.
                        val methodInfo = messageJson?.getJSONArray("args")
                        val method = methodInfo?.get(0).toString()
                        this::class.java.simpleName
                        "js" + method

                        this@JsWebViewHelper.jsBridge._invoke(method)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Confirming consumes the prompt, even after a parse error, so no dialog is
                    // shown and prompt() in the page returns this string.
                    result.confirm("callbackmessage")
                    return true
                }
            }

            return super.onJsPrompt(view, url, message, defaultValue, result)
        }
    }

    class JsWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Inject the prompt-based bridge on each page below API 17
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view?.loadUrl(script)
            }

        }


        /**
         * Keeps every navigation inside this WebView instead of handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        /**
         * Defines window.ValmenoJSBridge only when it is not already present, so running it on
         * every page start leaves an existing object alone; its _invoke sends the QT_JS:-prefixed
         * JSON that onJsPrompt parses.
         */
        private val script = "javascript:" + "(function JsAddJavascriptInterface_(){" + "if (typeof(window.ValmenoJSBridge)!='undefined') {" + "console.log('window.jsInterface_js_interface_name is exist!!');" + "} else {" + "window.ValmenoJSBridge = {" + "_invoke:function(arg0) {" + "return prompt('QT_JS:'+JSON.stringify({obj:'ValmenoJSBridge',func:'_invoke',args:[arg0]}));}};" + "}})()"
    }
}
