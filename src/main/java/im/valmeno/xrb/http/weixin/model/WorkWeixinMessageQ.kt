/*
 * Empty serializable request type whose companion gives the message endpoint's path and method.
 */
package im.valmeno.xrb.http.weixin.model

import kotlinx.serialization.Serializable

/**
 * 企微消息接口
 * url: weixin/work/message
 */
@Serializable
class WorkWeixinMessageQ {

    /**
     * Compile-time constants, so annotations can use them.
     */
    companion object {
        const val URL = "weixin/work/message"
        const val METHOD = "POST"
    }

}
