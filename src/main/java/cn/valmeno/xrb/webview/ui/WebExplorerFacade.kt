/*
 * Reads a web screen's launch Bundle into a display title and a final URL. The URL can first be
 * URL-decoded, and ticket query parameters are appended when a pay ticket is present.
 */
package cn.valmeno.xrb.webview.ui

import android.os.Bundle

import cn.valmeno.xrb.base.ui.BaseFacade

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

internal class WebExplorerFacade(serviceToken: String) : BaseFacade() {

    fun parseBundle(bundle: Bundle) {
        val url = bundle.getString("EXTRA_URL")
        val payTicker = bundle.getString("EXTRA_PAY_TICKET")
        val payIntroduceDialog = bundle.getBoolean("EXTRA_PAY_INTRODUCE", false)
        val payIntroduceFeature = bundle.getString("EXTRA_PAY_INTRODUCE_FEATURE")
        title = bundle.getString("EXTRA_TITLE", "")
        val shouldDecode = bundle.getBoolean("EXTRA_NEED_DECODE", false)
        // An absent or empty URL leaves url null. If decoding throws, the raw string is kept.
        if (url.isNullOrEmpty().not()) {
            this.url = (if (shouldDecode) {
                try {
                    URLDecoder.decode(url, "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    url
                }
            } else url)?.let {
                // Example: base "page" with ticket T and no introduce flag becomes
                // "page?ticket=T&device=android". The parameters always start with '?', even when
                // the base already has a query string.
                if (payTicker == null)
                    it else if (payIntroduceDialog)
                    "$it?ticket=$payTicker&device=android&page=introduce&feature=$payIntroduceFeature" else {
                    "$it?ticket=$payTicker&device=android"
                }
            }
        }
    }

    var title = ""

    var url: String? = null
        private set
}
