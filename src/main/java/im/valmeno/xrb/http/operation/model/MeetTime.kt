/*
 * Serializable record of a user name, registration time and days used.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class MeetTime(
    val registerTime: Long,
    val useDays: Int,
    val userName: String
)
