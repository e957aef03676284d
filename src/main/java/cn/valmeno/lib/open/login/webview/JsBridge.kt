package cn.valmeno.lib.open.login.webview

import android.webkit.JavascriptInterface

import androidx.annotation.Keep

import org.json.JSONObject

/**
 * The object the web login page calls: `_invoke('{"method":"putAuthCode","authCode":"..."}')`
 * hands the auth code over, `_invoke('{"method":"close"}')` closes the page.
 */
@Keep
class JsBridge(private val listener: BridgeListener, private val host: BridgeHost) {

    interface BridgeListener {
        fun onClose()

        fun onPutAuthCode(authCode: String?)
    }

    /** The web view helper that carries this bridge. */
    interface BridgeHost

    @JavascriptInterface
    fun _invoke(message: String) {
        val call = JSONObject(message)
        when (call.optString("method")) {
            "close" -> listener.onClose()
            "putAuthCode" -> listener.onPutAuthCode(call.optString("authCode"))
        }
    }
}
