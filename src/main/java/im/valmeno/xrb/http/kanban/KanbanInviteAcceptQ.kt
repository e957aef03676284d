/*
 * Request model for accepting an invite by its id via POST, tagged with how the invite arrived.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

/**
 * K 个人同意邀请加入
 *
 * @param type 1 长链接 2 二维码 3 短信 4 飞书
 */
@Serializable
data class KanbanInviteAcceptQ(val inviteId: String, val type: Int) {

    companion object {
        const val URL = "kanban/invite/accept"

        const val METHOD = "POST"

        /**
         * TYPE_ values 1 to 4 are the codes documented for type.
         */
        const val TYPE_URL = 1

        const val TYPE_QR_CODE = 2

        const val TYPE_SMS = 3

        const val TYPE_FEISHU = 4
    }
}
