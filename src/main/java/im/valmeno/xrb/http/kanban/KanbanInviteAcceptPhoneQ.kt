package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * K 个人通过手机号同意邀请加入
 *
 * @param type 1 长链接 2 二维码 3 短信 4 飞书
 */
@Serializable
data class KanbanInviteAcceptPhoneQ(val phone: String, val authCode: String, val inviteId: String, val type: Int) {

    /**
     * type takes the same codes as the TYPE_ constants in KanbanInviteAcceptQ.
     */
    companion object {
        const val URL = "kanban/invite/accept/phone"

        const val METHOD = "POST"
    }
}
