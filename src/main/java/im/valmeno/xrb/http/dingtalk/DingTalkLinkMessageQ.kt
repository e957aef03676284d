/*
 * Request body for sending a DingTalk link message to a list of users. checkParamsValid checks
 * that the ids required by linkType are present, and transformOperation maps linkType to an
 * integer code. transformUserIdList joins the user ids and counts them. The companion object holds
 * the endpoint path, the HTTP method and the three accepted linkType values.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

//{
//  "userIdList": [
//    "string"
//  ],
//  "kanbanId": "string",
//  "cardId": "string",
//  "appInviteId": "string",
//  "linkType": "app_invite_link"
//}
@Serializable
data class DingTalkLinkMessageQ(
    val userIdList: List<String>,
    val kanbanId: String? = null,
    val cardId: String? = null,
    val appInviteId: String? = null,
    val linkType: String,
) {
    /*
    检测参数是否合法
     */
    fun checkParamsValid(): Boolean {
        return when (linkType) {
            LINK_TYPE_APP_INVITE -> !appInviteId.isNullOrEmpty()
            LINK_TYPE_KANBAN_SHARE -> !kanbanId.isNullOrEmpty()
            // A card share needs both kanbanId and cardId, while an empty string counts as
            // missing, and any unrecognised linkType is rejected.
            LINK_TYPE_CARD_SHARE -> !kanbanId.isNullOrEmpty() && !cardId.isNullOrEmpty()
            else -> false
        }
    }

    /*
    转换操作类型
     */
    fun transformOperation(): Int {
        // An unknown linkType yields -1, so callers should run checkParamsValid first.
        return when (linkType) {
            LINK_TYPE_APP_INVITE -> 3002
            LINK_TYPE_KANBAN_SHARE -> 3000
            LINK_TYPE_CARD_SHARE -> 3001
            else -> -1
        }
    }

    /*
    转换用户id
     */
    fun transformUserIdList(): Pair<String, Int> {
        val userIds = StringBuilder().apply {
            userIdList.forEachIndexed { index, userId ->
                append(userId)
                // A comma goes only between ids, so ["a","b"] gives ("a,b", 2) and an empty list
                // gives ("", 0).
                if (index != userIdList.lastIndex) {
                    append(",")
                }
            }
        }.toString()
        return userIds to userIdList.size
    }

    companion object {
        const val URL = "dingtalk/link/message"
        const val METHOD = "POST"
        const val LINK_TYPE_APP_INVITE = "app_invite_link"
        const val LINK_TYPE_KANBAN_SHARE = "kanban_share_link"
        const val LINK_TYPE_CARD_SHARE = "card_share_link"
    }
}
