/*
 * Serializable document search reply: docsEntities may be absent, and hasMore tells whether more
 * results remain.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuSearchDocsR(
    val docsEntities: List<FeiShuDocsEntity>? = null, // 检索用户文档实例对象
    val hasMore: Boolean // 是否还有更多数据
)
