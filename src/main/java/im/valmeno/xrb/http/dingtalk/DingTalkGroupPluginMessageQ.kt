/*
 * Request body for triggering a plugin in a group chat, serialized with kotlinx.serialization;
 * type takes one of the companion's plugin type codes.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkGroupPluginMessageQ(
    val type: Int,
    val chatId: String,
) {
    companion object {
        const val URL = "dingtalk/group/plugin/trigger"
        const val METHOD = "POST"

        const val PLUGIN_TYPE_KANBAN_STATISTICS = 1  // 看板统计
        const val PLUGIN_TYPE_MEETING_REMINDER = 2  // 会议提醒
    }
}
