package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

/**
 *小组新增成员
 * @param openId    邀请人openId
 * @param avatar    邀请人头像
 * @param name      邀请人姓名
 * @param kanbanId  小组ID
 */
@Serializable
data class FeiShuKanbanMemberAddQ(
    var avatar: String,
    var name: String,
    var openId: String,
    val kanbanId: String
) {
    /**
     * HTTP method and path for sending this body; the path has no leading slash.
     */
    companion object {
        const val METHOD="PUT"
        const val URL="feiShu/kanban/member"
    }
}
