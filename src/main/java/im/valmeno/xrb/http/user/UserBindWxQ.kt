/*
 * Serializable request body holding the redirect code and state, paired with PUT on user/bind/wx.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserBindWxQ(
    /**
     * 通过重定向地址中获取的code
     */
    var code: String,
    /**
     * 防钓鱼
     */
    var state: String,
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "user/bind/wx"
    }
}
