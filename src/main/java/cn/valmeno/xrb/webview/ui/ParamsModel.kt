/*
 * Carries one JavaScript call's arguments and sends its single reply back to the page. Handlers
 * read typed values from the params object, then call onSuccess, onFail or cancel. These build a
 * JSON result with an errMsg field and post a KanbanJsBridge._result call on the main thread. The
 * call passes the function name, the result, the tag and the replay flag.
 */
package cn.valmeno.xrb.webview.ui

import androidx.annotation.Keep
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import com.google.gson.Gson
import com.google.gson.JsonObject

/***
 *  @Description: JS 参数模型
 */

@Keep
class ParamsModel(
        private val javaScriptInterface: JavaScriptInterface,
        private val funName: String,
        private val params: JsonObject,
        private val tag: String
) {

    /**
     * Sent as the fourth argument of _result. It is false unless setReplayCallback is called
     * before replying.
     */
    private var isReplayCallback = false

    /**
     * Assigned afresh by each reply method before it is read.
     */
    private lateinit var result: JsonObject

    private fun getResultJson(o: Any?): JsonObject = when {
        o == null -> JsonObject()
        o is JsonModel -> o.json
        else -> try {
            Gson().toJsonTree(o).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
    }

    /**
     * @param jsonValue json格式数据
     */
    private fun sendResult(jsonValue: String) {
        // WebView.evaluateJavascript must run on the UI thread, and replies come from worker
        // threads.
        ThreadHelper.runOnMainThread {
            val escaped = escapeJsString(jsonValue)
            val escapedFunName = escapeJsString(funName)
            val escapedTag = escapeJsString(tag)
            val js = "KanbanJsBridge._result('$escapedFunName','$escaped','$escapedTag',${isReplayCallback()})"
            QtLog.logWarn("sendResult=$js")
            javaScriptInterface.evaluateJs(js)
        }
    }

    private fun escapeJsString(value: String): String = value.replace("\\", "\\\\")
            .replace("\'", "\\u0027")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")

    fun cancel(res: Any) {
        result = getResultJson(res)
        result.addProperty("errMsg", "$funName:cancel")
        sendResult(result.toString())
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        val element = params[key]
        // Only a missing key yields the default. A key present as JSON null returns JsonNull,
        // whose asBoolean throws.
        return element?.asBoolean ?: default
    }

    fun getInt(key: String): Int {
        val element = params[key]
        // A missing key yields 0, the same value as an explicit 0.
        return element?.asInt ?: 0
    }

    fun getLong(key: String): Long {
        val element = params[key]
        return element?.asLong ?: 0
    }

    @JvmOverloads
    fun getString(key: String, default: String? = null): String? {
        val element = params[key]
        return element?.asString ?: default
    }

    fun isReplayCallback(): Boolean {
        return isReplayCallback
    }

    fun onFail(errMsg: String, res: Any? = null) {
        result = getResultJson(res)
        result.addProperty("errMsg", errMsg)
        sendResult(result.toString())
    }

    fun onSuccess(res: Any? = null) {
        result = getResultJson(res)
        result.addProperty("errMsg", "$funName:ok")
        sendResult(result.toString())
    }

    fun setReplayCallback(replayCallback: Boolean) {
        isReplayCallback = replayCallback
    }

}
