package cn.valmeno.lib.open.login

import androidx.annotation.Keep

import org.json.JSONObject

/**
 * The outcome of an open-login request: the result carries "authCode".
 */
@Keep
interface IUIListener {

    fun onComplete(result: JSONObject?)

    fun onError(error: UiError?)

    fun onCancel()
}
