/*
 * Serializable response page holding NoticeMO results, with hasMore flagging whether further
 * results remain.
 */
package im.valmeno.xrb.http.user

import im.valmeno.xrb.msg.mo.user.NoticeMO
import kotlinx.serialization.Serializable

@Serializable
data class UserNoticeListR(
    val resultList: List<NoticeMO>,
    val hasMore: Boolean
)
