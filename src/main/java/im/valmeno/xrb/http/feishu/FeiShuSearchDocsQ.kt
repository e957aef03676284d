/*
 * Serializable request for a keyword document search, paged by offset, with the POST method and
 * relative route it is sent with.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

// 检索用户文档
@Serializable
data class FeiShuSearchDocsQ(
    val searchKey: String, // 搜索关键词
    val offset: Int = 0, // 偏移量
    val docsType: String? = null // 文档类型
) {
    companion object {

        const val METHOD = "POST"
        const val URL = "feiShu/search/docs"

    }
}
