/*
 * Serializable response data for a created DingTalk video meeting; every field is required and
 * non-null, so decoding fails if any of the five keys is missing.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkCreateVideoMeetingR(
    /**
     * 会议号
     */
    val conferenceId: String,

    /**
     * 加入会议的密码
     */
    val conferencePassword: String,

    /**
     * 主持人密码
     */
    val hostPassword: String,

    /**
     * 邀请加入会议的链接
     */
    val externalLinkUrl: String,

    /**
     * 电话号码列表
     */
    val phoneNumbers: List<String>,
)
