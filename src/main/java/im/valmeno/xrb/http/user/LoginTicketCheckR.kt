/*
 * Generic serializable result with a status defaulting to "none" and optional scanInfo and auth
 * values.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class LoginTicketCheckR<T, F>(
    val status: String = "none",
    val scanInfo: T? = null,
    val auth: F? = null
)
