/*
 * Serializable body carrying a single url, sent by POST to the companion's relative JSAPI auth
 * params path.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkJSAPIAuthParamsQ(
    val url: String
) {
    companion object {
        const val URL = "dingtalk/jsapi/auth/params"
        const val METHOD = "POST"
    }
}
