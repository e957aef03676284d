/*
 * Serializable user search query built from an open_id and a keyword, sent with the GET method and
 * relative route below.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

// 检索用户
@Serializable
data class FeiShuSearchUserQ(
    val openId: String, // 用户的 open_id
    val query: String // 搜索关键字
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "feiShu/search/user"
    }
}
