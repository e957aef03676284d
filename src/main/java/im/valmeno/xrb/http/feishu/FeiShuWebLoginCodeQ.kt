/*
 * Serializable web login request built from a code, with optional device id, channel tag,
 * registration scene and invite id.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

/**
 * 网页版登录
 */
@Serializable
data class FeiShuWebLoginCodeQ(
    val code: String,

    val deviceId: String? = null,

    //该字段用于标记用户渠道来源
    var adTag: String = "",

    // 注册场景如：自由注册 etc
    val scene: String = "自由注册",

    // 接受邀请用户注册时上报邀请id
    val appInviteId: String? = null,

) {

    /**
     * Relative endpoint path and HTTP verb for sending this request.
     */
    companion object {

        const val URL = "feishu/web/login/code"
        const val METHOD = "POST"

    }
}
