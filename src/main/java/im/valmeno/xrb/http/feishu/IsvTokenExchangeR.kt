/*
 * Serializable body holding one kanban identifier, encoded under key kanbanId.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class IsvTokenExchangeR(
    val kanbanId: String,
)
