/*
 * Lets web-bridge code run JavaScript in the page and reach the hosting AppCompatActivity without
 * depending on the fragment class.
 */
package cn.valmeno.xrb.webview.ui

import androidx.appcompat.app.AppCompatActivity

interface WebHost {
    fun evaluateJavascript(javaScript: String)

    val hostActivity: AppCompatActivity
}
