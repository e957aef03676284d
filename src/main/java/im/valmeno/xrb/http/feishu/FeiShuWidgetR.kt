/*
 * Serializable response with three Long expiry values, an account id and an auth token that
 * defaults to null.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.user.model.AuthToken
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuWidgetR(
  val expired: Long,
  val expiresToday: Long,
  val expiresThisWeek: Long,
  val token: AuthToken? = null,
  val accountId: String,
)
