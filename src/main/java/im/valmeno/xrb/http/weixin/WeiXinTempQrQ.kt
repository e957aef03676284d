/*
 * Empty serializable request; only its companion's GET method and path constants carry
 * information.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

@Serializable
class WeiXinTempQrQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "weixin/flowqr"
    }
}
