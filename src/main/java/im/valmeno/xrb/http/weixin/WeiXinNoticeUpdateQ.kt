/*
 * Request body wrapping a list of update entries, with POST method and path constants.
 */
package im.valmeno.xrb.http.weixin

import kotlinx.serialization.Serializable

@Serializable
data class WeiXinNoticeUpdateQ (
    var list: MutableList<WeiXinNoticeUpdate>
){
    companion object {
        const val METHOD = "POST"
        const val URL = "weixin/notice"
    }
}
