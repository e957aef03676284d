/*
 * Request body for the corp list call, with paging defaults of 10 and 1 and optional filters.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingtalkCorp(
    val limit: Long = 10,
    val skips: Long = 1,
    val banliNumber: String? = null,
    val phone: String? = null,
    val corpId: String? = null
) {
    companion object {
        /**
         * Sent together with URL, which is a relative path with no leading slash.
         */
        const val METHOD: String = "POST"

        /**
         * 接口地址
         */
        const val URL: String = "dingtalk/yunying/corplist"

    }
}
