/*
 * Serializable identity; open_id is required, and a missing user_id becomes null.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class Operator(val open_id: String, val user_id: String? = null)
