/*
 * Serializable POST request body that asks for a DingTalk video meeting for one kanban.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkCreateVideoMeetingQ(
    /**
     * 看板 ID
     */
    val kanbanId: String
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "dingtalk/create/video"
    }
}
