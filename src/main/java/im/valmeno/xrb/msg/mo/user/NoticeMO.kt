/*
 * Declares the notice command codes and a serializable notice body whose fields all have defaults,
 * so decoding tolerates missing keys.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * The value 2501 matches NoticeMO.CMD, and 2503 matches NoticeCountMO.CMD.
 */
const val CMD_NOTICE_CREATE = 2501
const val CMD_NOTICE_READ = 2502
const val CMD_NOTICE_COUNT = 2503
const val CMD_NOTICE_READ_ALL = 2504

// 通知
@Serializable
data class NoticeMO(
    val id: String = "",// 消息唯一id, 服务端生成
    var accountId: String = "",// 接收人
    var operation: Int = -1,// 事件
    var param: List<String> = listOf(),// 参数列表
    var url: String = "",// 跳转路由
    var gmtCreate: Long = 0L, // 毫秒
) : AbstractBody() {
    companion object {
        const val CMD = 2501
        const val VER = 1
    }
}
