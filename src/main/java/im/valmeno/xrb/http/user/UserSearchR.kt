/*
 * Serializable search response wrapping a list of User models.
 */
package im.valmeno.xrb.http.user

import im.valmeno.xrb.http.user.model.User
import kotlinx.serialization.Serializable

@Serializable
data class UserSearchR(
    val resultList: List<User>
)
