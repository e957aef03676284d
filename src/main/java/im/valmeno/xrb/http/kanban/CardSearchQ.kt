package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * # 卡片搜索
 * @param keyword 搜索关键字
 * @param kanbanIdList 指定看板的所有卡片范围内搜索
 * @param pageSize 每页数量
 * @param lastCardId 第一页不需要传该参数，第二页需要传第一页最后一个卡片的id
 */
@Serializable
data class CardSearchQ(
    val keyword: String,
    val kanbanIdList: List<String>,
    val pageSize: Int,
    val lastCardId: String? = null
) {
    /**
     * Paging uses a cursor, not an offset: a null lastCardId requests the first page.
     */
    companion object {
        const val URL = "kanban/card/search"
        const val METHOD = "GET"
    }
}
