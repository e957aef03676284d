/*
 * Wraps a Gson JsonObject; toString returns that object's JSON text.
 */
package cn.valmeno.xrb.webview.ui

import com.google.gson.JsonObject

class JsonModel {
    val json: JsonObject = JsonObject()

    override fun toString(): String {
        return json.toString()
    }
}
