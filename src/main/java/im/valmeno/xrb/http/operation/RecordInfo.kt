/*
 * Serializable record of an invitee id and its task list, empty by default.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class RecordInfo(
    val inviteeAId: String,
    val taskList: List<TaskInfo> = emptyList()
)
