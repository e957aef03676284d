/*
 * Serializable response holding the user list returned by a user search.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.feishu.model.FeiShuUser
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuSearchUserR(
    val resultList: List<FeiShuUser>
)
