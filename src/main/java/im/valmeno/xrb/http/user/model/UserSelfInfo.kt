package im.valmeno.xrb.http.user.model

import kotlinx.serialization.Serializable

/**
 * 当前登录用户的信息
 */
@Serializable
data class UserSelfInfo(
    var id: String,
    var banliNumber: String, // 搬砾号
    var name: String, // 昵称
    var avatar: String, // 头像
    var phone: String? = null, // 手机号
    var wxName: String? = null, // 微信昵称
    var wxUnionId: String? = null,
    var gmtCreate: Long = 0,
    var role: Int = 1,
    var starKanbanIds: List<String> = emptyList(), // 星标看板
    var gmtNoticeCount: Long = 0,
    var unreadNoticeIds: List<String> = emptyList(), // 未读通知
)
