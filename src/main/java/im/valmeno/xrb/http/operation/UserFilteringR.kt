/*
 * Serializable result holding a list of users together with a separate total count.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.user.model.User
import kotlinx.serialization.Serializable

@Serializable
data class UserFilteringR(
    val list: List<User>,
    val total: Long
)
