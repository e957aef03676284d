/*
 * Serializable message body carrying one notice count; its command 2503 equals CMD_NOTICE_COUNT
 * declared beside NoticeMO.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

// 通知条数
@Serializable
data class NoticeCountMO(
    val gmtNoticeCount: Long // 数量
) : AbstractBody() {
    companion object {
        const val CMD = 2503
        const val VER = 1
    }
}
