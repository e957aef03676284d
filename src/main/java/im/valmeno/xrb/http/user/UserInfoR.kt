/*
 * Serializable response holding a list of User results under key resultList.
 */
package im.valmeno.xrb.http.user

import im.valmeno.xrb.http.user.model.User
import kotlinx.serialization.Serializable

@Serializable
data class UserInfoR(val resultList: List<User>)
