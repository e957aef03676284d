/*
 * Serializable message body reporting a newbie task's completion-state change for one account and
 * task type.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

// 新手任务完成状态变更
@Serializable
data class NewbieTaskUpdateMO(
    val accountId: String,// 用户id
    val taskType: String, // 任务类型
) : AbstractBody() {
    companion object {
        const val CMD = 2601
        const val VER = 1
    }
}
