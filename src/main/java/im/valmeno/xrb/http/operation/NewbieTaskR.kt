/*
 * Serializable newbie task response whose defaults let decoding succeed when fields are absent
 * from the payload.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class NewbieTaskR(
    val showPop: Boolean = false,
    val expiredTime: Long = -1L,
    val taskList: List<TaskInfo> = listOf()
)
