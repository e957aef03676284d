/*
 * Serializable plan record with id, name, platform and a list of promise strings.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class PlanData(
    val id: String,
    val name: String,
    val platform: String,
    val promise: List<String>
)
