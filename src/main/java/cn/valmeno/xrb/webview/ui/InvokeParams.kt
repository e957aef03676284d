/*
 * Holds one bridge call decoded from the JSON a web page sends.
 */
package cn.valmeno.xrb.webview.ui

import androidx.annotation.Keep
import com.google.gson.JsonElement

@Keep
data class InvokeParams(var funName: String, var params: JsonElement, var tag: String)
