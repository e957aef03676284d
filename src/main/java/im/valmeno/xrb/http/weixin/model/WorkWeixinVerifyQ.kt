/*
 * Empty serializable request type naming the URL-verification endpoint.
 */
package im.valmeno.xrb.http.weixin.model

import kotlinx.serialization.Serializable

/**
 * 企微url验证
 * url: weixin/work/urlverify
 */
@Serializable
class WorkWeixinVerifyQ {

    /**
     * GET here, while the message endpoint uses POST.
     */
    companion object {
        const val URL = "weixin/work/urlverify"
        const val METHOD = "GET"
    }

}
